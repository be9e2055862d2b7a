/*
 * A TextView that passes every string set on it through StringUtils.handleTextToUser and can apply
 * a typeface loaded from an asset path given in a layout attribute. Loaded typefaces sit in a
 * static map shared by all instances and keyed by that path, so each path is read from assets once
 * per process. Load failures are reported through StringUtils.sendExceptionToMail instead of being
 * thrown.
 */
package com.selrania.doron.nirvana.utils.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends AppCompatTextView {

    /**
     * Created lazily in the three-argument constructor, which every constructor reaches.
     */
    private static Map<String, Typeface> mTypefaces;
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null passes through unchanged; other text has '_' turned into newlines and a newline
        // added after each ':', so "a_b:c" shows as "a", "b: ", "c" on three lines.
        super.setText(text == null ? null : StringUtils.handleTextToUser(text.toString()), type);
    }

    public TypefaceTextView(Context context) {
        this(context, null);
        this.setEllipsize(TextUtils.TruncateAt.END);

    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.setEllipsize(TextUtils.TruncateAt.END);

    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setEllipsize(TextUtils.TruncateAt.END);


        if (mTypefaces == null) {
            mTypefaces = new HashMap<>();
        }

        // In the layout editor the attribute lookup and asset loading are skipped, so the default
        // typeface stays.
        if (isInEditMode()) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        if (typedArray != null) {
            try {
                // first attribute of the styleable: asset path of the typeface
                final String typefaceStr = typedArray.getString(R.styleable.TypefaceTextView_customTypeface);

                if (typefaceStr != null) {
                    Typeface typeface;

                    if (mTypefaces.containsKey(typefaceStr)) {
                        typeface = mTypefaces.get(typefaceStr);
                    } else {
                        typeface = Typeface.createFromAsset(context.getAssets(),typefaceStr);
                        mTypefaces.put(typefaceStr, typeface);
                    }

                    setTypeface(typeface);
                }
                typedArray.recycle();

            }
            catch (Exception e){
                // Any exception during lookup or loading is reported, and the view keeps its
                // default typeface.
                StringUtils.sendExceptionToMail(e);
            }
        }

    }

}
