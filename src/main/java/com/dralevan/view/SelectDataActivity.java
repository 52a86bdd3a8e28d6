package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.Logger;
import com.dralevan.file.FileUtil;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.utils.CommonUtils;

import java.util.HashMap;

/**
 * Adds more details to an item: a message and files. Every string extra but "page_heading"
 * (e.g. "newsId", "uploadType") goes with each upload, together with an "uploadId" made here.
 * Done returns that "uploadId" and the "message" with RESULT_OK.
 */
public class SelectDataActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "SelectDataActivity";

    private EditText message;
    private String uploadId;
    private RDFileSelectorView fileSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_data);
        message = (EditText) findViewById(R.id.select_data_message);

        HashMap<String, String> uploadParams = new HashMap<String, String>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                uploadParams.put(key, getIntent().getStringExtra(key));
            }
        }
        // The page heading names the screen only; it is not an upload param.
        String pageHeading = uploadParams.remove("page_heading");
        if (CommonUtils.isValidString(pageHeading)) {
            ((TextView) findViewById(R.id.select_data_heading)).setText(pageHeading);
        }
        uploadId = "temp_" + System.currentTimeMillis();
        uploadParams.put("uploadId", uploadId);
        Logger.debug(TAG, "Inside SelectData : params = " + uploadParams);

        fileSelector = (RDFileSelectorView) findViewById(R.id.select_data_file_selector);
        fileSelector.init(this, uploadParams, null);
        findViewById(R.id.select_data_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_data_done) {
            Intent data = new Intent();
            data.putExtra("uploadId", uploadId);
            data.putExtra("message", message.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * The selector registers itself for the file events on its taps; it goes with this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RDConnectionManager.getInstance().removeAllListenersForObject(fileSelector);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileUtil.onSelectFileActivityResult(this, requestCode, resultCode, data);
    }
}
