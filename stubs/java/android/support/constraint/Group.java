// Replaces the support library's constraint Group: a view taking no space whose visibility goes to the views named in app:constraint_referenced_ids
package android.support.constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenviren.dj.dalvivo_check_control.R;

public class Group extends View {
    private String[] mReferencedIds = new String[0];

    public Group(Context context) {
        this(context, null);
    }

    public Group(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Group(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_Layout);
        String ids = a.getString(R.styleable.ConstraintLayout_Layout_constraint_referenced_ids);
        a.recycle();
        if (ids != null) mReferencedIds = ids.split(",");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyVisibility();
    }

    /**
     * Referenced views get the group's visibility only when it is set or on attach, not on every
     * layout pass as in ConstraintLayout, so their own later setVisibility stands.
     */
    private void applyVisibility() {
        if (mReferencedIds == null || !(getParent() instanceof ViewGroup)) return;
        for (String name : mReferencedIds) {
            int id = getResources().getIdentifier(name.trim(), "id", getContext().getPackageName());
            View view = id == 0 ? null : ((ViewGroup) getParent()).findViewById(id);
            if (view != null) view.setVisibility(getVisibility());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
