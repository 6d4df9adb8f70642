/*
 * Presents a signature canvas with two buttons: the delete button wipes the drawing through
 * CustomSignatureView.toolClearCanvas, and the confirm button gets a click listener attached.
 */
package com.dravevo.redcore.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.FixActivity;
import com.dravevo.redcore.ui.view.CustomSignatureView;

public class ElectronicSignatureActivity extends FixActivity {
    private CustomSignatureView mCustomSignatureView;
    private Button button_delete,button_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_signature);

        mCustomSignatureView = (CustomSignatureView) findViewById(R.id.CustomSignatureView_MainActivity_Canvas);
        button_delete = (Button) findViewById(R.id.button_delete);
        button_ok = (Button) findViewById(R.id.button_ok);
        button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check guards the clear call in case the canvas view was not found in
                // the layout.
                if (mCustomSignatureView != null) {
                    mCustomSignatureView.toolClearCanvas();
                }
            }
        });

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


}
