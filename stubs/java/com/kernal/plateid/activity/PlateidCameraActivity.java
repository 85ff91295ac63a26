// Stands in for the plate-recognition SDK's camera screen: a plain screen where the user types the plate the camera would have read; confirm returns it as the "recognitionResult" String[] extra with RESULT_OK, back gives RESULT_CANCELED
package com.kernal.plateid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class PlateidCameraActivity extends Activity {

    /** The field is android.R.id.edit and the button android.R.id.button1. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView hint = new TextView(this);
        hint.setText("请输入车牌号");
        EditText plate = new EditText(this);
        plate.setId(android.R.id.edit);
        plate.setSingleLine();
        plate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            String text = plate.getText().toString().trim().toUpperCase(Locale.ROOT);
            if (text.isEmpty()) return;
            setResult(RESULT_OK, new Intent().putExtra("recognitionResult", new String[]{text}));
            finish();
        });
        root.addView(hint);
        root.addView(plate);
        root.addView(confirm);
        setContentView(root);
    }
}
