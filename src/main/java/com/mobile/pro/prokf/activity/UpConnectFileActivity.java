/*
 * Collects a server address, port, credentials, protocol and file name, then asks the main remote
 * server to upload that file over FTP or SFTP. The file name is pre-filled from the launching
 * Intent, and the radio group keeps the protocol field current. The upload button checks that
 * every field is filled before calling uploatalkhtm on publishPointManger. Both remote callbacks
 * post their work back with runOnUiThread before touching the dialog or showing toasts.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.Map;

public class UpConnectFileActivity extends BaseActivity {

    private EditText etAddress, etUsername, etPassword, etPort, etFilename;
    private RadioGroup rgLayout;
    private RadioButton rbFtp, rbSftp;
    private Button btnUpload;

    /**
     * Only the radio group listener changes this value, setting it to ftp or sftp. It is passed
     * unchanged as the fifth call argument.
     */
    private String protocol = "ftp"; // 默认协议为 ftp

    @Override
    public void initView() {
        setContentView(R.layout.activity_upload_connect_file);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.upload_connect_file);

        etAddress = findViewById(R.id.et_address);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        etPort = findViewById(R.id.et_port);
        etFilename = findViewById(R.id.et_filename); // 获取文件名输入框
        rgLayout = findViewById(R.id.rg_layout);
        rbFtp = findViewById(R.id.rb_ftp);
        rbSftp = findViewById(R.id.rb_sftp);
        btnUpload = findViewById(R.id.btn_upload);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 获取传递过来的文件名并填充到 et_filename 中
        String filename = getIntent().getStringExtra("filename");
        // A missing extra gives null, which leaves the field empty, so uploadFile will then refuse
        // to start until a name is typed.
        etFilename.setText(filename);
    }

    @Override
    public void initListener() {
        // 监听单选按钮的选择事件
        rgLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_ftp) {
                    protocol = "ftp";
                } else if (checkedId == R.id.rb_sftp) {
                    protocol = "sftp";
                }
            }
        });

        // 监听上传按钮的点击事件
        btnUpload.setOnClickListener(v -> uploadFile());
    }

    private void uploadFile() {
        String address = etAddress.getText().toString();
        String port = etPort.getText().toString();
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        String filename = etFilename.getText().toString(); // 获取文件名

        // Each value only has to be non-empty, so whitespace-only input passes this check. The
        // port is sent as text and is never parsed here.
        if (address.isEmpty() || port.isEmpty() || username.isEmpty() || password.isEmpty() || filename.isEmpty()) {
            showToast(getResources().getString(R.string.input_all_fields));
            return;
        }

        JavaRemoteCallClient mainServer = JavaRemoteUtils.getMainServer();

        openTipDialog(getResources().getString(R.string.uploading),true);

        // The arguments are positional (address, port, username, password, protocol, filename),
        // and this array order is exactly what the remote side receives.
        mainServer.callRemoteMethod("publishPointManger", "uploatalkhtm", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                UpConnectFileActivity.this.runOnUiThread(() -> {
                    closeTipDialog();
                    if (result != null) {
                        // The result is read as a map whose result key holds err or ok. err comes
                        // with a reason, which is shown, and ok comes with a dir, which is
                        // appended to the success text. Any other value only closes the dialog.
                        Map map = (Map) result;
                        String res = map.get("result").toString();
                        if (res.equals("err")) {
                            String reason = (String) map.get("reason");
                            showToast(reason);
                        } else if (res.equals("ok")) {
                            String dir = (String) map.get("dir");
                            showToast("上传成功" + dir);
                        }
                    } else {
                        showToast("上传失败");
                    }
                });
            }

            @Override
            public void onStatus(Object status) {
                // Any status report closes the progress dialog, so the waiting state ends even if
                // no result arrives afterward.
                UpConnectFileActivity.this.runOnUiThread(() -> closeTipDialog());
            }
        }, new Object[]{address, port, username, password, protocol, filename});
    }

    @Override
    public Handler getHandler() {
        return null;
    }
}
