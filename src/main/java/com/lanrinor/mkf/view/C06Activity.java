/*
 * Start screen with two image buttons and a back control: one opens the program screen, the other
 * opens either a guide or the control screen depending on a stored flag, and back closes this
 * screen. ButterKnife binds the fields and the click handler after super.onCreate and releases
 * them in onDestroy.
 */
package com.lanrinor.mkf.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.base.BaseActivity;
import com.lanrinor.mkf.common.SpManager;

public class C06Activity extends BaseActivity {
    @BindView(R.id.c06_start_contronl)
    ImageButton c06_start_contronl;
    @BindView(R.id.c06_start_program)
    ImageButton c06_start_program;
    private Unbinder unbinder;

    @Override
    protected int getLayoutId()
    {
        return R.layout.c06activity_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding searches the window, so the layout must already be in place when super.onCreate
        // returns.
        unbinder = ButterKnife.bind(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields and listeners. Calling unbind again would throw.
        unbinder.unbind();
    }

    /**
     * c06_start_back has no field but is still bound for clicks, and a missing id among the three
     * makes bind throw.
     */
    @OnClick({R.id.c06_start_contronl, R.id.c06_start_program,R.id.c06_start_back})
    public void onClick(View v){
        Intent  intent;
        switch (v.getId()) {
            case R.id.c06_start_back:
                finish();
                break;

            case R.id.c06_start_program:
                intent = new Intent(C06Activity.this, C06ProgramActivity.class);
                // The receiving activity can read this marker extra, whose key and value are both
                // "c06".
                intent.putExtra("c06","c06");
                startActivity(intent);
                break;

            case R.id.c06_start_contronl:
                // When the stored flag is true the guide screen opens, and otherwise the control
                // screen opens directly.
                if (SpManager.getSpManager().getC06First(this)) {
                    intent = new Intent(C06Activity.this, C06ViewGuideActivity.class);
                }else {
                    intent = new Intent(C06Activity.this, C06ViewActivity.class);
                }
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
