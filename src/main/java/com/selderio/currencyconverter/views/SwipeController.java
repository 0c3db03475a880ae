/*
 * ItemTouchHelper callback and RecyclerView touch listener that together turn a left swipe into a
 * fixed-width reveal. onSwiped parks the swiped row at minus the button width and remembers it in
 * buttonShowedHolder, onDraw paints the button in the gap, and the touch methods route taps. The
 * listener is attached to the row's parent list on the first swipe, so recyclerView stays null
 * until then. Closing asks the adapter to rebind the row, which moves it back; isButtonShowed
 * reads the translation, so any other reset also counts as closed. Nothing draws unless a caller
 * passes the list's canvas to onDraw.
 */
package com.selderio.currencyconverter.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping a row left slides it over by the width of a delete button drawn on its right. A tap on
 * the button calls onRightClicked with the row's position; a tap anywhere else closes it.
 */
public class SwipeController extends ItemTouchHelper.Callback implements RecyclerView.OnItemTouchListener {
    /**
     * Width in dp that buttonWidth scales by display density, so at density 2 the button is 192 px
     * wide.
     */
    private static final float BUTTON_WIDTH_DP = 96;

    private final SwipeControllerActions buttonsActions;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    // The row whose button is showing, or null.
    private RecyclerView.ViewHolder buttonShowedHolder;

    public SwipeController(SwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag is off and only left swipes are allowed, so onMove has no reordering to do and
        // returns false.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Any row already open is closed first, so at most one button shows at a time.
        hideButton();
        // The first swipe attaches this listener to the row's parent list, which also gives
        // hideButton the adapter it notifies.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) viewHolder.itemView.getParent();
            recyclerView.addOnItemTouchListener(this);
        }
        buttonShowedHolder = viewHolder;
        // The negative translation leaves the button's area uncovered, and isButtonShowed later
        // reads it as the sign that the button is open.
        viewHolder.itemView.setTranslationX(-buttonWidth(viewHolder.itemView));
        recyclerView.invalidate();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The row never slides further than the button is wide.
        super.onChildDraw(c, recyclerView, viewHolder, Math.max(dX, -buttonWidth(viewHolder.itemView)), dY, actionState, isCurrentlyActive);
    }

    /**
     * The rectangle is recomputed from the row on each call, so the button follows the row if its
     * layout changes.
     */
    public void onDraw(Canvas c) {
        if (!isButtonShowed()) {
            return;
        }
        RectF button = buttonRect();
        paint.setColor(Color.RED);
        c.drawRect(button, paint);
        paint.setColor(Color.WHITE);
        // The text is a quarter of the button height, and its baseline drops a third of its size
        // below centre. For example, a 64 px row gives 16 px text with its baseline about 5 px
        // below the middle.
        paint.setTextSize(button.height() / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText("DELETE", button.centerX(), button.centerY() + paint.getTextSize() / 3, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Only a press that starts while a button shows is judged here; moves, releases and
        // presses with nothing open pass straight through.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN || !isButtonShowed()) {
            return false;
        }
        // Claiming a press on the button sends the rest of the gesture to onTouchEvent, where the
        // release fires the action.
        if (buttonRect().contains(e.getX(), e.getY())) {
            return true;
        }
        // A press elsewhere closes the button but returns false, so the list still handles that
        // touch, for example as a row click.
        hideButton();
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && isButtonShowed() && buttonRect().contains(e.getX(), e.getY())) {
            // The position is read before hideButton clears the holder. The action therefore runs
            // after the row has been asked to reset.
            int position = buttonShowedHolder.getAdapterPosition();
            hideButton();
            buttonsActions.onRightClicked(position);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    // A rebind or a cancelled swipe puts the row back in place, which also closes its button.
    private boolean isButtonShowed() {
        return buttonShowedHolder != null
                && buttonShowedHolder.getAdapterPosition() != RecyclerView.NO_POSITION
                && buttonShowedHolder.itemView.getTranslationX() < 0;
    }

    private void hideButton() {
        if (buttonShowedHolder != null) {
            int position = buttonShowedHolder.getAdapterPosition();
            buttonShowedHolder = null;
            // A holder already detached from the adapter has no position and nothing to rebind.
            if (position != RecyclerView.NO_POSITION) {
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }
    }

    private RectF buttonRect() {
        View row = buttonShowedHolder.itemView;
        return new RectF(row.getRight() - buttonWidth(row), row.getTop(), row.getRight(), row.getBottom());
    }

    private static float buttonWidth(View row) {
        return BUTTON_WIDTH_DP * row.getResources().getDisplayMetrics().density;
    }
}
