/*
 * Draws a vertical thermometer: a bordered card, coloured region bars and ticks to the right of a
 * grey tube, text labels, a red fill clipped at the reading, and a translucent highlight on top.
 * drawGauge moves the origin to (50,50) and restores that transform before each helper. The scale
 * is linear, with position 0 at y=35 and 1 at y=-45, 80 units apart, and the regions, ticks and
 * fill height all use this scale.
 */
package com.valtarex.dsview.server.taglib.gfx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Iterator;

/**
 * Gauge image that displays a thermometer with the option to add temperature
 * regions.
 *
 */
public class Thermometer extends Gauge {

  /**
   * A black rounded rectangle with a white one inset by one unit gives the 70 by 100 card a thin
   * border.
   */
  private void drawBase(Graphics2D g2d) {
    g2d.setStroke(new BasicStroke(1.0f));
    g2d.setColor(getColor(Color.black));
    g2d.fillRoundRect(-35, -50, 70, 100, 10, 10);
    g2d.setColor(getColor(Color.white));
    g2d.fillRoundRect(-34, -49,  68,  98, 10, 10);
  }

  private void drawThermometer(Graphics2D g2d) {
    // The bulb spans y 29 to 49 and the tube spans y -48 to 32; each lighter grey layer is one
    // unit narrower on the right, which gives a shaded edge.
    g2d.setColor(getColor(Color.black));
    g2d.fillOval(-10, 29, 20, 20);
    g2d.fillRect(-5, -48, 10, 80);
    g2d.setColor(getColor(Color.lightGray.darker().darker()));
    g2d.fillOval(-9, 30, 18, 18);
    g2d.fillRect(-4, -47, 8, 78);
    g2d.setColor(getColor(Color.lightGray.darker()));
    g2d.fillOval(-9, 30, 17, 17);
    g2d.fillRect(-4, -47, 7, 78);
    g2d.setColor(getColor(Color.lightGray));
    g2d.fillOval(-9, 30, 16, 16);
    g2d.fillRect(-4, -47, 6, 78);
  }

  private void drawFinalThermometer(Graphics2D g2d) {
    // The white at alpha 100 goes over the tube after the red fill, so it also shows as a
    // highlight on the fill.
    g2d.setColor(getColor(new Color(255,255,255,100)));
    g2d.setStroke(new BasicStroke(3.0f));
    g2d.drawLine(-2, -45, -2, 30);
    g2d.fillOval(-7, 32, 5,5);
    g2d.setStroke(new BasicStroke(2.0f));
    g2d.drawLine(-2, -44, -2, 29);
    g2d.fillOval(-6, 33, 3,3);
    g2d.setStroke(new BasicStroke(1.0f));
    g2d.drawLine(-2, -43, -2, 28);
    g2d.fillOval(-5, 34, 1,1);
  }

  /** Draws a coloured region */
  private void drawRegion(Graphics2D g2d, Color color, double low, double high) {
    if (high < 0L) return; // not visible
    if (low > 1L) return; // not visible
    if (low < 0L) low = 0;
    if (high > 1L) high = 1;
    // The mapping is y = 35 - p*80, with the top edge taken from high; e.g. low 0.25 and high 0.75
    // give start -25 and height 35-20+25 = 40, a bar from y -25 to 15. drawGauge passes positions
    // unclamped, so the checks above are the only range limit.
    int start = 35 - (int)(high * 80);
    int end = 35 - (int)(low * 80) - start;
    g2d.setStroke(new BasicStroke(1.0f));
    g2d.setColor(getColor(color));
    // The bar sits at x 6 to 15 under the tick marks, which are drawn after it.
    g2d.fillRect(6, start, 9, end);
  }

  /** Draws major and minor ticks */
  private void drawTicks(Graphics2D g2d) {
    g2d.setColor(getColor(Color.black));
    // There are 21 ticks, 4 units apart, from y=35 at x=0 up to y=-45 at x=20; every fifth tick is
    // major, which puts major ticks at positions 0, 0.25, 0.5, 0.75 and 1.
    for (int x = 0; x <= 20; x++) {
      if (x % 5 == 0) {
        g2d.setStroke(new BasicStroke(1.5f));
        g2d.drawLine(5, -(x*4)+35, 15, -(x*4)+35);
      } else {
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawLine(5, -(x*4)+35, 10, -(x*4)+35);
      }
    }
  }

  private void drawTemp(Graphics2D g2d) {
    // calculate the fill height
    double pos = getReadingPosition();

    // A zero status gives pos -1, so the limit is -80, clamped to -30; the clip then starts at
    // y=65, below the bulb bottom at 48, and no red shows.
    if (getStatus() == 0) {
      pos = -1.0;
    }
    // The limit is the fill height above y=35; e.g. pos 0.5 gives 40, so the clip top is at -5 and
    // red shows from -5 down through the bulb. The clamp to -30..85 keeps the clip top between 65
    // and -50.
    int limit = (int)(pos * 80);
    if (limit > 85) limit = 85;
    if (limit < -30) limit = -30;
    g2d.setClip(-50, 35-limit, 100, 100);
    g2d.setColor(getColor(Color.red.darker().darker().darker()));
    g2d.fillOval(-9, 30, 18, 18);
    // The same shapes as drawThermometer are repainted in red shades, and the clip hides
    // everything above the fill level.
    g2d.fillRect(-4, -47, 8, 78);
    g2d.setColor(getColor(Color.red.darker().darker()));
    g2d.fillOval(-9, 30, 17, 17);
    g2d.fillRect(-4, -47, 7, 78);
    g2d.setColor(getColor(Color.red.darker()));
    g2d.fillOval(-9, 30, 16, 16);
    g2d.fillRect(-4, -47, 6, 78);
    // The clip goes back to the full 100 by 100 area around the origin, so later drawing is not
    // cut at the fill level.
    g2d.setClip(-50,-50, 100, 100);
  }

  private void drawLabels(Graphics2D g2d) {
    g2d.setColor(getColor(Color.black));
    // shrink the font until the largest limit label fits
    int maxw = 0;
    FontMetrics fm = null;
    // The font size drops from 8 until the wider limit label is at most 20 units, and a null label
    // counts as width 0.
    for (int size = 8; true; size--) {
      g2d.setFont(new Font("SansSerif", Font.BOLD, size));
      fm = g2d.getFontMetrics();
      maxw = getLowerLimit() == null ? 0 : fm.stringWidth(getLowerLimit());
      int w = getUpperLimit() == null ? 0 : fm.stringWidth(getUpperLimit());
      if (w > maxw) maxw = w;
      if (maxw <=20) break;
    }

    if (getLowerLimit() != null && getLowerLimit().length() > 0) {
      // The limit labels sit at x=17, beside the ticks: the lower one is centred on y=35 (position
      // 0) and the upper one on y=-45 (position 1).
      g2d.drawString(getLowerLimit(), 17, 35+(fm.getAscent()/2));
    }

    if (getUpperLimit() != null && getUpperLimit().length() > 0) {
      g2d.drawString(getUpperLimit(), 17, -45+(fm.getAscent()/2));
    }

    // fm is not refreshed here, so the units offset uses the ascent of the limit font.
    g2d.setFont(new Font("SansSerif", Font.BOLD, 10));
    if (getUnits() != null && getUnits().length() > 0) {
      // y=-5 is the middle major tick, position 0.5.
      g2d.drawString(getUnits(), 17, -5+(fm.getAscent()/2));
    }
    if ( (getStatus() != 0) &&
         (getReading() != null) &&
         (getReading().length() > 0)) {
      // The reading is centred at x=-20, left of the tube, in white on a black box with one unit
      // of padding.
      g2d.setFont(new Font("SansSerif", Font.BOLD, 12));
      fm = g2d.getFontMetrics();
      g2d.setColor(getColor(Color.black));
      g2d.fillRect(
          -20-fm.stringWidth(getReading())/2-1, -6-fm.getAscent()/2,
          fm.stringWidth(getReading())+2, fm.getHeight());
      g2d.setColor(getColor(Color.white));
      g2d.drawString(
          getReading(), -20-fm.stringWidth(getReading())/2, -5+(fm.getAscent()/2));
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void drawGauge(Graphics2D g2d) {
    // The order matters: the red fill follows the grey tube and the labels so that it covers the
    // tube up to the level, and the highlight goes last.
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
      g2d.setTransform(baseXform);
      drawRegion(g2d, c, dMin, dMax);
    }

    // draw the ticks
    g2d.setTransform(baseXform);
    drawTicks(g2d);

    // draw the thermometer tube
    g2d.setTransform(baseXform);
    drawThermometer(g2d);

    // draw the labels
    g2d.setTransform(baseXform);
    drawLabels(g2d);

    // draw the temp
    g2d.setTransform(baseXform);
    drawTemp(g2d);

    // draw the final thermometer
    g2d.setTransform(baseXform);
    drawFinalThermometer(g2d);
  }
}
