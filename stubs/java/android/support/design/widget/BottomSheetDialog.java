// Replaces the design library's BottomSheetDialog: its content sits in a bottom sheet (id design_bottom_sheet) at the foot of a full-window dialog
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.fenviren.dj.dalvivo_check_control.R;

public class BottomSheetDialog extends Dialog {
    private boolean mCanceledOnTouchOutside = true;

    public BottomSheetDialog(Context context) {
        this(context, 0);
    }

    /**
     * A theme of 0 goes to Dialog unchanged; the library replaces it with the theme's
     * bottomSheetDialogTheme.
     */
    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(wrapInBottomSheet(layoutResID, null, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInBottomSheet(0, view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapInBottomSheet(0, view, params));
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) mCancelable = true;
        mCanceledOnTouchOutside = cancel;
    }

    /**
     * Unlike the library, the sheet cannot be dragged, hiding it does not dismiss the dialog, and
     * its background is plain white instead of the theme's bottom sheet style.
     */
    private View wrapInBottomSheet(int layoutResId, View view, ViewGroup.LayoutParams params) {
        FrameLayout container = new FrameLayout(getContext());
        View touchOutside = new View(getContext());
        touchOutside.setOnClickListener(v -> {
            if (mCancelable && mCanceledOnTouchOutside && isShowing()) cancel();
        });
        container.addView(touchOutside, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setId(R.id.design_bottom_sheet);
        sheet.setBackgroundColor(Color.WHITE);
        // touches on the sheet that its content leaves stay in the sheet
        sheet.setOnTouchListener((v, event) -> true);
        container.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        if (view == null) view = getLayoutInflater().inflate(layoutResId, sheet, false);
        if (params == null) sheet.addView(view);
        else sheet.addView(view, params);
        BottomSheetBehavior.from(sheet);
        return container;
    }
}
