// Stand-in for MPAndroidChart's PieChart (charting library, not available here): a View drawing
// its slices as coloured arcs, an optional centre hole and a percent label per slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

/**
 * A pie chart. Slices start at the rotation angle and go clockwise; each takes its share of the
 * total. Description and legend are never drawn, and touch rotation or highlighting is not
 * supported.
 */
public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** With true, labels show each slice's percent of the total instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    /** Sets the alpha (0-255) of the ring drawn around the hole. */
    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /** Sets the hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    /** Sets the ring radius in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    /** Sets where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    /** Does nothing; this stand-in cannot be rotated by touch. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Does nothing; this stand-in does not highlight slices on tap. */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Returns the data last passed to {@link #setData}, or null. */
    public PieData getData() {
        return data;
    }

    /** Redraws; highlights are not drawn. */
    public void highlightValues(Object[] highs) {
        invalidate();
    }

    /** Does not animate: the chart is simply redrawn in its final state. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        List<PieEntry> entries = dataSet.getEntries();
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (total <= 0f || width <= 0f || height <= 0f) {
            return;
        }
        float radius = Math.min(width, height) / 2f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360f;
            slicePaint.setColor(dataSet.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            angle += sweep;
        }

        float holeRadiusPx = 0f;
        if (drawHole) {
            slicePaint.setColor(transparentCircleColor);
            slicePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f,
                    slicePaint);
            holeRadiusPx = radius * holeRadius / 100f;
            slicePaint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, holeRadiusPx, slicePaint);
        }

        drawLabels(canvas, entries, total, centerX, centerY, (radius + holeRadiusPx) / 2f);
    }

    private void drawLabels(Canvas canvas, List<PieEntry> entries, float total,
                            float centerX, float centerY, float labelRadius) {
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                data.getValueTextSize(), getResources().getDisplayMetrics()));
        PercentFormatter formatter = data.getValueFormatter();
        float angle = rotationAngle;
        for (PieEntry entry : entries) {
            float value = entry.getValue();
            float sweep = value / total * 360f;
            if (value != 0f) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = centerX + (float) (labelRadius * Math.cos(middle));
                float y = centerY + (float) (labelRadius * Math.sin(middle));
                float shown = usePercentValues ? value / total * 100f : value;
                String text = formatter != null
                        ? formatter.getFormattedValue(shown) : String.valueOf(shown);
                canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2f,
                        textPaint);
            }
            angle += sweep;
        }
    }
}
