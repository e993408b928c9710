/*
 * Draws the index bar over the list after the list itself and splits its height into equal cells,
 * one per section label. Touches inside the bar are intercepted from the rows and start an index
 * drag. Each move maps the finger's y to a cell and selects that section's position. Lifting the
 * finger ends the drag and dims the bar again. Sections are read fresh from the adapter at every
 * step, so changes show on the next draw.
 */
package com.rallerel.microstep.thirdparty.indexListview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar down its right edge listing the sections of its adapter (a
 * SectionIndexer). Touching or sliding along the bar jumps to the touched section.
 */
public class IndexableListView extends ListView {

    /**
     * Set only through setFastScrollEnabled and false by default, so nothing is drawn or
     * intercepted until it is turned on.
     */
    private boolean indexEnabled;
    private boolean indexTouched;
    private final RectF barRect = new RectF();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.BLACK);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows (true) or hides the index bar. It replaces the platform fast scroller.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        float margin = 5 * density;
        // A 20dp-wide bar inset 5dp from the right, top and bottom edges, recomputed on every size
        // change.
        barRect.set(w - margin - 20 * density, margin, w - margin, h - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        float radius = 5 * getResources().getDisplayMetrics().density;
        // The darker alpha during a drag only shows because jumpTo and the lift handler call
        // invalidate.
        barPaint.setAlpha(indexTouched ? 128 : 64);
        canvas.drawRoundRect(barRect, radius, radius, barPaint);
        float cell = barRect.height() / sections.length;
        // Centres each label vertically in its cell. Ascent is negative, so this offset puts the
        // middle of the text at cell / 2.
        float baseline = (cell - textPaint.ascent() - textPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), barRect.top + cell * i + baseline, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting a down on the bar routes it and the following events to onTouchEvent here
        // instead of to the row under the finger.
        return (sections() != null && barRect.contains(ev.getX(), ev.getY())) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (sections() != null && barRect.contains(ev.getX(), ev.getY())) {
                    indexTouched = true;
                    jumpTo(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (indexTouched) {
                    jumpTo(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexTouched) {
                    indexTouched = false;
                    invalidate();
                    return true;
                }
                break;
        }
        // Touches outside the bar, and drags that did not start on it, keep the normal list
        // behaviour.
        return super.onTouchEvent(ev);
    }

    /**
     * The adapter's sections while the bar is on, else null.
     */
    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        return indexEnabled && adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
    }

    private void jumpTo(float y) {
        Object[] sections = sections();
        // Example: a 260px bar with 26 sections has 10px cells, so y = barRect.top + 35 selects
        // section 3. The clamp keeps a finger dragged above or below the bar on the first or last
        // section.
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        invalidate();
    }
}
