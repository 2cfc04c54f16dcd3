/*
 * Counts single taps that land outside a target view and reports them in batches as a tracking
 * event. Touch events passed to onTouchEvent go through a GestureDetector. Each completed single
 * tap is tested against the target view's on-screen bounds, and outside taps are queued with their
 * raw screen coordinates. Once three are queued they are drained into "x|y" strings and sent
 * through RiverDataMonitor; callers can also flush early with reportTapPoints. setTargetView must
 * be called before taps arrive, because the bounds test uses the view directly.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 连点检测器
 * <p>
 * 3次点击后自动上报
 */
public class AutoClickDetector {
    public static final String TAG = "AutoClickDetector";

    private View mTargetView;

    private GestureDetector mGestureDetector;
    private Context mContext;


    /**
     * Batch size: the third queued outside tap triggers a report.
     */
    private final int reportPointCount = 3;
    private ConcurrentLinkedQueue<Point> pointQueue;
    /**
     * Number of points queued but not yet reported; reportTapPoints polls exactly this many.
     */
    private int pointIndex;
    private Rect mTargetViewRect;

    public AutoClickDetector(Context context) {
        this.mContext = context.getApplicationContext();
        // The detector's handler is bound to the main looper, so its tap timing messages run on
        // the UI thread whichever thread builds this object.
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouchEvent return true for ACTION_DOWN, so a view
                // forwarding its touches keeps receiving the rest of the gesture that
                // onSingleTapUp needs.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleSingleTap(e);
                return super.onSingleTapUp(e);
            }
        }, new Handler(Looper.getMainLooper()));

        pointQueue = new ConcurrentLinkedQueue<>();

        mTargetViewRect = new Rect();
    }

    public void setTargetView(View view) {
        this.mTargetView = view;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return mGestureDetector.onTouchEvent(motionEvent);
    }

    private void handleSingleTap(MotionEvent e) {
        // Raw coordinates are screen-based, which matches the bounds isTargetViewZone builds from
        // getLocationOnScreen.
        int pointX = (int) e.getRawX();
        int pointY = (int) e.getRawY();

        // 判断当前tapup点是否是在targetView内
        boolean isTargetViewZone = isTargetViewZone(mTargetView, mTargetViewRect, pointX, pointY);
        if (!isTargetViewZone) {
            LogHelper.d(TAG, "click on login view outside");
            Point point = new Point(pointX, pointY);
            pointQueue.add(point);
            pointIndex++;

            if (pointIndex >= reportPointCount) {
                reportTapPoints();
            }
        }
    }

    /**
     * Drains pointIndex entries and sends them as one event, and does nothing when no tap is
     * pending. Example: outside taps at (10,20), (30,40) and (50,60) give points ["10|20",
     * "30|40", "50|60"].
     */
    public void reportTapPoints() {
        if (pointIndex <= 0) {
            return;
        }

        List<String> points = new ArrayList<String>();
        while (pointIndex > 0) {
            Point point = pointQueue.poll();
            points.add(formatPoint(point));
            pointIndex--;
        }
        LogHelper.d(TAG, "report tap points");

        // log
        Map<String, Object> pointMap = new HashMap<String, Object>();
        pointMap.put("points", points);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "loginview_outside_click", pointMap);
    }

    private String formatPoint(Point point) {
        if (point == null) {
            // poll returns null on an empty queue, and such a slot becomes an empty string in the
            // list.
            return "";
        }

        final StringBuilder points = new StringBuilder();
        points.append(point.x).append("|").append(point.y);
        return points.toString();
    }

    /**
     * Builds the view's bounds in screen coordinates to match getRawX/getRawY. A 200x100
     * view at screen (50, 300) gives the rect (50, 300, 250, 400), scrolled or not. The passed
     * rect is reused and overwritten on each call.
     */
    private boolean isTargetViewZone(View targetView, Rect viewRect, int pointX, int pointY) {
        targetView.getDrawingRect(viewRect);
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        viewRect.left = location[0];
        viewRect.top = location[1];
        viewRect.right += location[0] - targetView.getScrollX();
        viewRect.bottom += location[1] - targetView.getScrollY();

        return viewRect.contains(pointX, pointY);
    }

}
