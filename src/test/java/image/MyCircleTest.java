package image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.Point;

import org.junit.Test;

/** The circle rules ImageCanvas rests on: radius from an edge point, handles, outline. */
public class MyCircleTest {

    @Test
    public void radiusFromEdgePoint() {
        assertEquals(5.0, new MyCircle(new Point(10, 10), new Point(13, 14)).getRadius(), 1e-9);
        MyCircleTips tips = new MyCircleTips(new Point(10, 10), new Point(0, 10));
        tips.setCenter(new Point(100, 100));
        tips.setRadius(new Point(100, 130));
        assertEquals(30.0, tips.getRadius(), 1e-9);
    }

    @Test
    public void handlesGiveResizeCursorsAndFollowTheCircle() {
        MyCircleTips tips = new MyCircleTips(new Point(50, 50), 20);
        assertEquals(Cursor.N_RESIZE_CURSOR, tips.isOnTips(new Point(50, 30)));
        assertEquals(Cursor.E_RESIZE_CURSOR, tips.isOnTips(new Point(72, 51)));
        assertEquals(Cursor.S_RESIZE_CURSOR, tips.isOnTips(new Point(48, 73)));
        assertEquals(Cursor.W_RESIZE_CURSOR, tips.isOnTips(new Point(30, 50)));
        assertEquals(-1, tips.isOnTips(new Point(50, 50)));
        assertEquals(-1, tips.isOnTips(new Point(64, 64)));
        tips.setCenter(new Point(100, 100));
        assertEquals(-1, tips.isOnTips(new Point(50, 30)));
        assertEquals(Cursor.N_RESIZE_CURSOR, tips.isOnTips(new Point(100, 80)));
        tips.setRadius(10);
        assertEquals(Cursor.E_RESIZE_CURSOR, tips.isOnTips(new Point(110, 100)));
        assertEquals(-1, new MyCircleTips().isOnTips(new Point(0, 0)));
    }

    @Test
    public void onCircleOnlyNearTheOutline() {
        MyCircleTips tips = new MyCircleTips(new Point(50, 50), 20);
        assertTrue(tips.isOnCircle(new Point(64, 64)));
        assertTrue(tips.isOnCircle(new Point(50, 73)));
        assertFalse(tips.isOnCircle(new Point(50, 50)));
        assertFalse(tips.isOnCircle(new Point(50, 75)));
        assertFalse(new MyCircleTips().isOnCircle(new Point(0, 0)));
    }
}
