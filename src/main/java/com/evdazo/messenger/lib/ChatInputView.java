/*
 * A chat input bar: a FrameLayout that inflates a layout found by name at runtime, styles its text
 * field and two icon buttons, and reports typing and button presses to a PersistentEventListener.
 * open attaches a fresh text watcher and button listeners and shows the bar, and close hides it
 * and detaches them. Whenever listeners are replaced or removed, the previous listener first
 * receives a final {"messengerClosed":true} event. show and hide change visibility only while a
 * listener is attached, and the keyboard helpers drive the soft input through InputMethodManager.
 */
package com.evdazo.messenger.lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatInputView extends FrameLayout {
    private static final String TAG = "ChatInputView";

    private final int background = Color.parseColor("#F6F6F6");
    private final int foreground = Color.parseColor("#444444");

    private Context context;
    /**
     * This is non-null only between open and close; show, hide and removeListeners test it to tell
     * whether the bar is open.
     */
    private PersistentEventListener eventListener = null;
    private ChatTextWatcher chatTextWatcher;
    private ChatLeftButtonListener chatLeftButtonListener;
    private ChatRightButtonListener chatRightButtonListener;

    // Icon font
    private final Typeface iconFont;

    protected final LinearLayout layout;
    protected final TextView leftButton;
    protected final TextView rightButton;
    protected final EditText editText;



    public ChatInputView(Context context) {
        this(context, null);
    }


    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        assertIsOnUiThread();

        this.context = context;
        // This can be null when the font cannot be loaded, in which case the button setup logs an
        // error and leaves the icon glyphs unset.
        this.iconFont = FontManager.getTypeface(context, "fonts/ionicons.ttf");

        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        // Resources are resolved by name in the app's package; getIdentifier returns 0 for a
        // missing name, which makes inflate throw or findViewById return null.
        int layoutId = resources.getIdentifier("chat_input_view", "layout", packageName);
        int layoutLayoutId = resources.getIdentifier("chat_input_view_layout", "id", packageName);
        int leftButtonId = resources.getIdentifier("chat_input_view_left_button", "id", packageName);
        int rightButtonId = resources.getIdentifier("chat_input_view_right_button", "id", packageName);
        int editTextId = resources.getIdentifier("chat_input_view_edit_text", "id", packageName);

        inflate(context, layoutId, this);

        this.layout = findViewById(layoutLayoutId);
        this.leftButton = findViewById(leftButtonId);
        this.rightButton = findViewById(rightButtonId);
        this.editText = findViewById(editTextId);

        // These steps dereference the views found above, so they must follow the lookups.
        configureLayout();

        configureLeftButton();
        configureRightButton();
        configureEditText();

        // Override layout.xml
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // This forces the root layout to span the parent's width and fit its content's height,
        // whatever the layout file says; FILL_PARENT is the older name of MATCH_PARENT.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        layout.setLayoutParams(lp);
    }


    public void open(PersistentEventListener eventListener) {
        assertIsOnUiThread();
        // Detaching first sends the old listener its closing event, so reopening with a new
        // listener ends the previous session.
        removeListeners();
        addListeners(eventListener);
        setVisibility(View.VISIBLE);
    }


    public void close() {
        assertIsOnUiThread();
        setVisibility(View.GONE);
        removeListeners();
    }



    public void show() {
        // Returns without change when the bar is not open, so show cannot reveal a closed bar.
        if (this.eventListener == null) {
            return;
        }
        assertIsOnUiThread();
        this.setVisibility(View.VISIBLE);
    }


    public void hide() {
        if (this.eventListener == null) {
            return;
        }
        assertIsOnUiThread();
        this.setVisibility(View.GONE);
    }



    private void assertIsOnUiThread() {
        Looper.getMainLooper().isCurrentThread();
    }



    private void configureLayout() {
        // The padding values are raw pixels, not density-independent units.
        layout.setPadding(4, 20, 4, 28);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Two equal gradient colours give a solid fill, and the 3-pixel light grey stroke draws
        // the border.
        shape.setColors(new int[] { background, background });
        shape.setStroke(3, Color.LTGRAY);
        layout.setBackground(shape);
    }


    private void configureLeftButton() {
        TextView button = leftButton;
        if (iconFont == null) {
            Log.e(TAG, "Icon font not found.");
        } else {
            button.setTypeface(iconFont);
            button.setText("\uf48a");
        }
    }


    private void configureRightButton() {
        TextView button = rightButton;
        if (iconFont == null) {
            Log.e(TAG, "Icon font not found.");
        } else {
            button.setTypeface(iconFont);
            button.setText("\uf2c3");
        }
    }


    private void configureEditText() {
        EditText edit = editText;

        // The field is multi-line and grows from one to eight lines before it scrolls, with line
        // height at 1.4 times the font's.
        edit.setSingleLine(false);
        edit.setLineSpacing(0, 1.4f);
        edit.setMinLines(1);
        edit.setMaxLines(8);

        edit.setHorizontallyScrolling(false);
        edit.setPadding(20, 0, 20, 20);
        edit.setBackgroundColor(background);

        // Care about cursor
        try {
            // This sets the platform's private cursor drawable field to the app's "cursor"
            // drawable by reflection; if the field is absent or inaccessible, the exception is
            // logged and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(edit, context.getResources().getIdentifier("cursor", "drawable", context.getPackageName()));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        edit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
        );
        // Done is the action that ChatTextWatcher.onEditorAction reacts to, sending the text with
        // pressed set to false.
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }


    public void setLeftButton(boolean visible) {
        this.leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public void setText(String text) {
        this.editText.setText(text);
    }


    public String getText() {
        return this.editText.getText().toString();
    }


    public void setHint(String text) {
        this.editText.setHint(text);
    }


    public void setSelection(int pos) {
        // Positions outside 0..length are ignored rather than passed on, because EditText would
        // throw for them; for example with text "hi", 2 is accepted and 3 is ignored.
        if (pos >= 0 && pos <= this.editText.getText().length()) {
            this.editText.setSelection(pos);
        }
    }


    public void setSelectionAll() {
        EditText edit = this.editText;
        // Places the cursor after the last character; nothing is selected.
        edit.setSelection(edit.getText().length());
    }


    public void setLeftButtonListener(View.OnTouchListener fn) {
        this.leftButton.setOnTouchListener(fn);
    }


    public void setRightButtonListener(View.OnTouchListener fn) {
        this.rightButton.setOnTouchListener(fn);
    }


    private Activity getActivity() {
        Context context = getContext();
        // Walks the chain of wrapped contexts until it finds an Activity, and returns null if the
        // chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }


    public void showKeyboard() {
        // Focus is requested first because showSoftInput acts on a view that has focus.
        this.editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
    }


    public void hideKeyboard() {
        Activity activity = getActivity();

        // This hides the keyboard for whatever view holds focus in the activity, not only the text
        // field; with no activity or no focused view there is nothing to hide.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }



    private void addListeners(PersistentEventListener eventListener) {
        this.eventListener = eventListener;
        // One watcher handles both text changes and the IME action, and the right button listener
        // shares it, so both send paths run the same code. Constructing the watcher also hides the
        // right button.
        this.chatTextWatcher = new ChatTextWatcher(this, eventListener);
        this.editText.addTextChangedListener(this.chatTextWatcher);
        this.editText.setOnEditorActionListener(this.chatTextWatcher);
        this.chatLeftButtonListener = new ChatLeftButtonListener(this, eventListener);
        this.leftButton.setOnClickListener(this.chatLeftButtonListener);
        this.chatRightButtonListener = new ChatRightButtonListener(this, chatTextWatcher, eventListener);
        this.rightButton.setOnClickListener(this.chatRightButtonListener);
    }


    private void removeListeners() {
        if (this.eventListener != null) {
            try {
                // The outgoing listener is told the bar closed through onSuccessFinal before it is
                // dropped; if building the event fails, it gets onError instead.
                JSONObject data = new JSONObject().put("messengerClosed", true);
                this.eventListener.onSuccessFinal(data);
            } catch (JSONException e) {
                this.eventListener.onError(e.getMessage());
            }
            this.eventListener = null;
        }

        if (this.chatTextWatcher != null) {
            // removeTextChangedListener is needed because addTextChangedListener adds to a list,
            // whereas the click and editor-action setters simply replace the single listener.
            this.editText.removeTextChangedListener(this.chatTextWatcher);
            this.editText.setOnEditorActionListener(null);
            this.chatTextWatcher = null;
        }

        if (this.chatLeftButtonListener != null) {
            this.leftButton.setOnClickListener(null);
            this.chatLeftButtonListener = null;
        }

        if (this.chatRightButtonListener != null) {
            this.rightButton.setOnClickListener(null);
            this.chatRightButtonListener = null;
        }
    }

}
