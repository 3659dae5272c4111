/*
 * Draws a meter whose visible face is a wedge at the top of a disc, with the scale spanning 90
 * degrees from upper left (135) to upper right (45) around a pivot. drawGauge puts the origin at
 * (50,100), below the face, and restores that transform before each helper. After the base, region
 * bands, ticks, labels and needle, drawFinalBase paints black over the rest of the disc and then
 * clears most of it, and the hub interior, to transparent.
 */
package com.valtarex.dsview.server.taglib.gfx;

import java.awt.AlphaComposite;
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
public class Voltmeter extends Gauge {

  /** Draws the base gauge image */
  private void drawBase(Graphics2D g2d) {
    g2d.setStroke(new BasicStroke(1.0f));
    g2d.setColor(getColor(Color.black));
    // A black disc of radius 70 is drawn with a white wedge from 44 degrees sweeping 92, slightly
    // wider than the 45..135 scale.
    g2d.fillOval(-70, -70, 140, 140);
    g2d.setColor(getColor(Color.white));
    g2d.fillArc(-69, -69, 138, 138, 44, 92);
  }

  private void drawFinalBase(Graphics2D g2d) {
    g2d.setStroke(new BasicStroke(1.0f));
    g2d.setColor(getColor(Color.black));
    g2d.fillOval(-20, -20, 40, 40);
    // A black arc from 44 degrees sweeping -268 covers the whole disc outside the white wedge,
    // hiding band and needle parts that reach outside it.
    g2d.fillArc(-70, -70, 140, 140, 44, -268);
    // AlphaComposite.Clear makes pixels fully transparent whatever the paint colour. The hub is
    // cleared one unit smaller than its black fill and the arc one unit lower, which leaves a thin
    // black outline. The composite stays Clear on g2d, so this must be the last drawing step.
    g2d.setComposite(AlphaComposite.Clear);
    g2d.setColor(new Color(0,0,0,255));     // change alpha 0 to transparent
    g2d.fillOval(-19, -19, 38, 38);         // change alpha 0 to transparent
    g2d.fillArc(-70, -69, 140, 140, 44, -268); // change alpha 0 to transparent
  }
  
  /**
   * Draws a coloured region.
   */
  private void drawRegion(Graphics2D g2d, Color color, double startAngle, double endAngle) {
    if (endAngle < 0L) return; 
    if (startAngle > 1L) return;
    if (startAngle < 0L) startAngle = 0;
    if (endAngle > 1L) endAngle = 1;
    // Fractions map from 135 degrees clockwise to 45; e.g. 0 to 0.5 gives start 135 and end
    // 135-45-135 = -45, an arc from 135 to 90.
    int start = 135 - (int)(startAngle * 90);
    int end = 135 - (int)(endAngle * 90) - start;
    g2d.setStroke(new BasicStroke(1.0f));
    g2d.setColor(getColor(color));
    g2d.fillArc(-59, -59, 118, 118, start, end);
    g2d.setColor(getColor(Color.white));
    // A white disc of radius 56 leaves a band from 56 to 59; the ticks drawn later run from 55
    // outward, so they stay visible.
    g2d.fillOval(-56, -56, 112, 112);
  }

  /** Draws major and minor ticks */
  private void drawTicks(Graphics2D g2d) {
    AffineTransform baseXForm = g2d.getTransform();
    g2d.setColor(getColor(Color.black));

    // ticks are 4.5 degrees apart, spanning 90 degrees;
    // every fifth tick is a major tick
    double theta;
    for (int x = 0; x <= 20; x++) {
      // rotate() compounds, so each tick starts again from the pivot transform.
      g2d.setTransform(baseXForm);
      // Steps are PI/40, or 4.5 degrees, from 45 at x=0 to 135 at x=20; rotating the negative x
      // axis by 45 points it upper left, matching region position 0, and there are 5 major ticks.
      theta = (Math.PI / 40.0) * (x+10);
      g2d.rotate(theta);
      if (x % 5 == 0) {
        g2d.setStroke(new BasicStroke(1.5f));
        g2d.drawLine(-55, 0, -65, 0);

      } else {
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawLine(-60, 0, -65, 0);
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

    // Unrotated, the needle points up; the angle is pos*90-45 degrees, so 0 gives upper left and 1
    // gives upper right. The hub outline comes from drawFinalBase.
    g2d.rotate((pos * Math.PI / 2.0) - (45*(Math.PI/180)));
    
    g2d.setStroke(new BasicStroke(1.0f));
    g2d.setColor(getColor(Color.red));
    // With npoints 4, only the first four points are used, which gives a thin diamond from (0,0)
    // through (1,-25) and (-1,-25) to a tip at (0,-60).
    Polygon poss = new Polygon(
        new int[] {0, 1, 0, -1, 0}, 
        new int[] {0, -25, -60, -25 }, 
        4);
    g2d.fill(poss);

  }
  
  /** Draws the lower limit, upper limit, units & reading */
  private void drawLabels(Graphics2D g2d) {
    g2d.setColor(getColor(Color.black));
    // shrink the font until the largest limit label fits
    int maxw = 0;
    FontMetrics fm = null;
    // The font size drops from 8 until the wider limit label is at most 30 units, and a null label
    // counts as width 0.
    for (int size = 8; true; size--) {
      g2d.setFont(new Font("SansSerif", Font.BOLD, size));
      fm = g2d.getFontMetrics();
      maxw = getLowerLimit() == null ? 0 : fm.stringWidth(getLowerLimit());
      int w = getUpperLimit() == null ? 0 : fm.stringWidth(getUpperLimit());
      if (w > maxw) maxw = w;
      if (maxw <=30) break;
    }

    final double TO_RAD = Math.PI / 180.0; // degrees to radians
    AffineTransform baseXForm = g2d.getTransform();
    // A +45 degree rotation sends the negative x axis toward upper left, so the lower label starts
    // at radius 54 and reads toward the pivot, with its baseline on that axis.
    g2d.rotate(45.0 * TO_RAD);

    if (getLowerLimit() != null && getLowerLimit().length() > 0) {
      g2d.drawString(getLowerLimit(), -54, 0);
    }

    g2d.setTransform(baseXForm);
    g2d.rotate(-45.0 * TO_RAD);

    if (getUpperLimit() != null && getUpperLimit().length() > 0) {
      // The upper label is right-aligned to end at radius 54 on the -45 degree axis, at the
      // upper-right end.
      g2d.drawString(getUpperLimit(), 54 - fm.stringWidth(getUpperLimit()), 
          0);
    }

    g2d.setFont(new Font("SansSerif", Font.BOLD, 10));
    fm = g2d.getFontMetrics();
    g2d.setTransform(baseXForm);
    if (getUnits() != null && getUnits().length() > 0) {
      // The units are centred 30 units above the pivot, inside the face.
      g2d.drawString(getUnits(), -fm.stringWidth(getUnits())/2, -30);
    }
    if ( (getStatus() != 0) &&
         (getReading() != null) && (getReading().length() > 0)) {
      // The reading's baseline at y=-75 puts it above the disc's top edge at radius 70, in white
      // on a black box.
      g2d.setFont(new Font("SansSerif", Font.BOLD, 12));
      fm = g2d.getFontMetrics();
      g2d.setColor(getColor(Color.black));
      g2d.fillRect(
          -fm.stringWidth(getReading())/2-1, -75-fm.getAscent(),
          fm.stringWidth(getReading())+2, fm.getHeight());
      g2d.setColor(getColor(Color.white));
      g2d.drawString(getReading(), -fm.stringWidth(getReading())/2, -75);
    } 
    
  } 

  @Override
  @SuppressWarnings("unchecked")
  protected void drawGauge(Graphics2D g2d) {

    // The origin is the needle pivot, so the wedge face spreads upward from it.
    g2d.translate(50.0, 100.0);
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

    // draw the labels
    g2d.setTransform(baseXform);
    drawLabels(g2d);

    // draw the needle
    g2d.setTransform(baseXform);
    drawNeedle(g2d);
    
    // draw the base
    g2d.setTransform(baseXform);
    drawFinalBase(g2d);
  }
}
