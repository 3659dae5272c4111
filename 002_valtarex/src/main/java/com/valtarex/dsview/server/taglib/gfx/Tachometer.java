/*
 * Draws a round dial gauge whose scale sweeps 270 degrees clockwise, from lower left through the
 * top to lower right. drawGauge moves the origin to the dial centre, saves that transform and
 * restores it before each helper, because the helpers rotate the shared Graphics2D. The layers go
 * base disc, coloured region bands, ticks, labels and then the needle, so each layer covers the
 * ones before it. Gauge positions are fractions, where 0 is the start of the scale and 1 is its
 * end.
 */
package com.valtarex.dsview.server.taglib.gfx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.util.Iterator;

/**
 * Gauge image that displays a round gauge with a red needle
 * centre.
 *
 */
public class Tachometer extends Gauge {

  /** Draws the base gauge image */
  private void drawBase(Graphics2D g2d) {
    g2d.setStroke(new BasicStroke(1.0f));
    g2d.setColor(getColor(Color.black));
    // A black disc of radius 50 under a white disc of radius 49 leaves a one-unit rim around the
    // dial.
    g2d.fillOval(-50, -50, 100, 100);
    g2d.setColor(getColor(Color.white));
    g2d.fillOval(-49, -49,  98,  98);
  }

  /**
   * Draws a coloured region.
   */
  private void drawRegion(Graphics2D g2d, Color color, double startAngle, double endAngle) {
    if (endAngle < 0L) return; // not visible
    if (startAngle > 1L) return; // not visible
    if (startAngle < 0L) startAngle = 0;
    if (endAngle > 1L) endAngle = 1;
    // Fractions map onto 225 degrees (lower left) down to -45 (lower right), and end becomes a
    // negative, clockwise sweep; e.g. 0.5 to 1 gives start 90 and end 225-270-90 = -135, an arc
    // from 90 to -45.
    int start = 225 - (int)(startAngle * 270);
    int end = 225 - (int)(endAngle * 270) - start;
    g2d.setStroke(new BasicStroke(1.0f));
    g2d.setColor(getColor(color));
    g2d.fillArc(-39, -39,  78,  78, start, end);
    g2d.setColor(getColor(Color.white));
    // This white disc blanks the inside of the wedge, leaving only a band between radius 35 and
    // 39; ticks drawn later start at 35, so they stay visible.
    g2d.fillOval(-35, -35,  70,  70);
  }

  /** Draws major and minor ticks */
  private void drawTicks(Graphics2D g2d) {
    AffineTransform baseXForm = g2d.getTransform();
    g2d.setColor(getColor(Color.black));

    // ticks are 9 degrees apart, spanning 270 degrees;
    // every fifth tick is a major tick
    double theta;
    for (int x = 0; x <= 30; x++) {
      // rotate() compounds, so each tick starts again from the centre transform.
      g2d.setTransform(baseXForm);
      // Steps are PI/20, or 9 degrees, from -45 at x=0 to 225 at x=30, so tick 0 lands at lower
      // left to match region position 0; x = 0, 5, ..., 30 gives 7 major ticks 45 degrees apart.
      theta = (Math.PI / 20.0) * (x-5);
      g2d.rotate(theta);
      if (x % 5 == 0) {
        g2d.setStroke(new BasicStroke(1.5f));
        g2d.drawLine(-35, 0, -45, 0);

      } else {
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawLine(-40, 0, -45, 0);
      }
    }
  }

  /** Draws the needle */
  private void drawNeedle(Graphics2D g2d) {
    // calculate the angle
    double pos = getReadingPosition();

    if (getStatus() == 0) {
      pos = -0.01;
    }

    // Readings off the scale, and a zero status, pin the needle just past the matching end.
    if (pos < 0.0) pos = -0.01;
    if (pos > 1.0) pos = 1.01;

    g2d.setColor(getColor(Color.black));
    // The hub is filled before the rotation, so it is drawn unrotated.
    g2d.fillOval(-7, -7, 14, 14);

    final double TO_RAD = Math.PI / 180.0; // degrees to radians
    // Unrotated, the needle points straight up; the angle is pos*270-135 degrees, so 0 gives -135
    // (lower left), 0.5 gives 0 (up) and 1 gives 135 (lower right).
    g2d.rotate((pos * 3.0 * Math.PI / 2.0) - (135.0 * TO_RAD));

    g2d.setStroke(new BasicStroke(1.0f));
    g2d.setColor(getColor(Color.red));
    Polygon poss = new Polygon(
        new int[] {2, -2, 0},
        new int[] {10, 10, -42 },
        3);
    g2d.fill(poss);
  }

  /** Draws the lower limit, upper limit, units & reading */
  private void drawLabels(Graphics2D g2d) {
    g2d.setColor(getColor(Color.black));
    // shrink the font until the largest limit label fits
    int maxw = 0;
    FontMetrics fm = null;
    // The font size drops from 8 one point at a time until the wider limit label is at most 20
    // units; a null label counts as width 0, so two null labels stop the loop at size 8.
    for (int size = 8; true; size--) {
      g2d.setFont(new Font("SansSerif", Font.BOLD, size));
      fm = g2d.getFontMetrics();
      maxw = getLowerLimit() == null ? 0 : fm.stringWidth(getLowerLimit());
      int w = getUpperLimit() == null ? 0 : fm.stringWidth(getUpperLimit());
      if (w > maxw) maxw = w;
      if (maxw <=20) break;
    }

    final double TO_RAD = Math.PI / 180.0; // degrees to radians

    AffineTransform baseXForm = g2d.getTransform();
    // A -45 degree rotation turns the negative x axis toward lower left, so the lower label starts
    // at radius 34 near the scale start, and ascent/2 roughly centres it on that axis.
    g2d.rotate(-45.0 * TO_RAD);

    if (getLowerLimit() != null && getLowerLimit().length() > 0) {
      g2d.drawString(getLowerLimit(), -34, fm.getAscent()/2);
    }

    g2d.setTransform(baseXForm);
    g2d.rotate(45.0 * TO_RAD);

    if (getUpperLimit() != null && getUpperLimit().length() > 0) {
      // The upper label is right-aligned to end at radius 34 on the +45 degree axis, near the
      // lower-right end.
      g2d.drawString(getUpperLimit(), 34 - fm.stringWidth(getUpperLimit()),
          fm.getAscent()/2);
    }

    g2d.setFont(new Font("SansSerif", Font.BOLD, 8));
    fm = g2d.getFontMetrics();
    g2d.setTransform(baseXForm);
    if (getUnits() != null && getUnits().length() > 0) {
      g2d.drawString(getUnits(), -fm.stringWidth(getUnits())/2, 45);
    }
    // The reading is drawn only for a nonzero status, in white on a black box centred below the
    // hub, with one unit of padding on each side.
    if ( (getStatus() != 0) &&
         (getReading() != null) && (getReading().length() > 0)) {
      g2d.setFont(new Font("SansSerif", Font.BOLD, 12));
      fm = g2d.getFontMetrics();
      g2d.setColor(getColor(Color.black));
      g2d.fillRect(
          -fm.stringWidth(getReading())/2-1, 35-fm.getAscent(),
          fm.stringWidth(getReading())+2, fm.getHeight());
      g2d.setColor(getColor(Color.white));
      g2d.drawString(getReading(), -fm.stringWidth(getReading())/2, 35);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void drawGauge(Graphics2D g2d) {
    // The origin moves to (50,50), which is the dial centre for the 100-unit face drawn below.
    g2d.translate(50.0, 50.0);
    AffineTransform baseXform = g2d.getTransform();
    // draw the background
    g2d.setTransform(baseXform);
    drawBase(g2d);

    // draw the regions
    Iterator<Region> iter = (Iterator<Region>) getRegions().iterator();
    while (iter.hasNext()) {
      Region region = iter.next();
      Color c = region.getColor();
      double dMin = region.getLowerPosition();
      double dMax = region.getUpperPosition();
      // Region positions are clamped to 0..1 here, and drawRegion checks its range again.
      if (dMin < 0) {
        dMin = 0;
      } else if (dMin > 1) {
        dMin = 1;
      }
      if (dMax < 0) {
        dMax = 0;
      } else if (dMax > 1) {
        dMax = 1;
      }
      g2d.setTransform(baseXform);
      drawRegion(g2d, c, dMin, dMax);
    }

    // draw the ticks
    g2d.setTransform(baseXform);
    drawTicks(g2d);

    // draw the labels
    g2d.setTransform(baseXform);
    drawLabels(g2d);

    // draw the needle
    g2d.setTransform(baseXform);
    drawNeedle(g2d);

  }
}
