/*
 * Uploads local files over FTP to a fixed port with a fixed login, through one Apache Commons Net
 * FTPClient per instance. uploadFile runs the whole session itself: it connects, logs in, makes
 * and enters the remote folder, stores the file in binary passive mode, reports cumulative byte
 * progress and always disconnects. openConnect and closeConnect are a separate pair that throw
 * IOException on a bad reply. The private before and after helpers wrap that pair.
 */
package com.lanrinor.mkf.protocol;

import com.lanrinor.mkf.utils.APPManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class FTP {

    /**
     * The host comes from APPManager.droneHost, which is given a default value.
     */
    private String hostName = APPManager.droneHost("192.168.100.1");
    private int serverPort = 21;
    private String userName = "AW819";
    private String password = "FTP_PASSWORD_PLACEHOLDER";
    private FTPClient ftpClient = new FTPClient();

    /**
     * Receives the running total of bytes sent so far, not the size of each chunk.
     */
    public interface UploadProgressListener {
        void onUploadProgress(long currentStep);
    }

    public void closeConnect() throws IOException {
        if (ftpClient != null) {
            //注销登录
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }

    public void openConnect() throws IOException {
        //中文转码,否则可能导致文件名乱码
        ftpClient.setControlEncoding("UTF-8");
        //连接FTP服务器
        ftpClient.connect(hostName, serverPort);
        // The reply is checked after connect and again after login. Each failure disconnects and
        // then throws, with the reply code in the message.
        int reply = ftpClient.getReplyCode();
        //连接失败
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        //登录FTP服务器
        ftpClient.login(userName, password);
        reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            //如果登录失败, 则断开FTP服务器
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        // Uses the first word of the server's system type. For example, "UNIX Type: L8" gives
        // "UNIX".
        FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
        conf.setServerLanguageCode("zh");

        ftpClient.configure(conf);
        //PASV模式上传
        ftpClient.enterLocalPassiveMode();
        //设置以二进制上传文件
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
    }

    /**
     * 上传文件
     *
     * @param localFilePath 本地文件路径
     * @param remoteDir     远程目录
     * @param listener      上传进度回调
     */
    public boolean uploadFile(String localFilePath, String remoteDir, final UploadProgressListener listener) {
        // True only when login succeeded, no IOException followed and the server took the file.
        boolean result = false;
        try {
            //连接FTP服务器
            ftpClient.connect(hostName, serverPort);
            //登录FTP服务器
            boolean login = ftpClient.login(userName, password);
            int reply = ftpClient.getReplyCode();
            // Both the login result and the reply code must be positive before anything is
            // uploaded.
            if (login && FTPReply.isPositiveCompletion(reply)) {
                // The result of makeDirectory is not checked, so an existing folder does not stop
                // the upload. changeWorkingDirectory then moves into it.
                ftpClient.makeDirectory(remoteDir);
                ftpClient.changeWorkingDirectory(remoteDir);
                ftpClient.setBufferSize(1024);
                //中文转码, 否则可能导致文件名乱码
                ftpClient.setControlEncoding("UTF-8");
                ftpClient.enterLocalPassiveMode();
                //设置以二进制上传文件
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                // A missing local file throws FileNotFoundException. That is an IOException, so it
                // is caught below and the method returns false.
                FileInputStream inputStream = new FileInputStream(localFilePath);
                ftpClient.setCopyStreamListener(new CopyStreamListener() {
                    @Override
                    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {

                        // Forwards only the total so far. The listener must be non-null.
                        listener.onUploadProgress(totalBytesTransferred);
                    }

                    @Override
                    public void bytesTransferred(CopyStreamEvent event) {
                    }
                });
                // The file keeps its own name in remoteDir.
                result = ftpClient.storeFile(new File(localFilePath).getName(), inputStream);
            }
        } catch (
                IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every path, including a failed login, so the next call starts from a
                // closed connection. No logout is sent here.
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A failed connection is only logged. The method then returns without setting the transfer
     * mode or changing folder.
     */
    private void uploadBeforeOperate(String remotePath, FTP.UploadProgressListener listener) throws IOException {
        try {
            openConnect();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        //设置流传输模式
        ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
        //FTP开启工作模式,创建remotePath
        ftpClient.makeDirectory(remotePath);
        //更换FTP工作目录到remotePath
        ftpClient.changeWorkingDirectory(remotePath);

    }

    /**
     * Ends the session opened by uploadBeforeOperate, logging out and then disconnecting.
     */
    private void uploadAfterOperate(FTP.UploadProgressListener ftplistener) throws IOException {
        closeConnect();
    }

}
