/*
 * Fills an ArrayAdapter with XmlFile rows, each showing a file name and a delete button. Rows are
 * recycled through a ViewHolder kept in the view's tag. Each delete tap goes to the MyCallback
 * given at construction, and the row's position is stored as the button's tag so the callback can
 * tell which item was chosen.
 */
package com.lanrinor.mkf.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanrinor.mkf.R;

import java.util.List;

public class XmlFileAdapter extends ArrayAdapter<XmlFile> implements View.OnClickListener {
    private MyCallback myCallback;
    private int resourceId;

    public XmlFileAdapter(@NonNull Context context, int resource, @NonNull List objects, MyCallback callback) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.myCallback = callback;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        XmlFile xmlFile = getItem(position);
        ViewHolder viewHolder;
        // Inflation and view lookups happen only for a new row; a recycled convertView brings its
        // ViewHolder back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.xml_name);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(xmlFile.getName());
        viewHolder.deleteButton.setOnClickListener(this);
        // The position tag is rewritten on every bind because a recycled button may have belonged
        // to another row.
        viewHolder.deleteButton.setTag(position);
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView deleteButton;
    }

    @Override
    public void onClick(View v) {
        myCallback.click(v);
    }
}
