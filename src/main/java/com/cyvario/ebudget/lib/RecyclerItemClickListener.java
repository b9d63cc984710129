/*
 * Turns raw touches on a RecyclerView into tap and long-press callbacks that report the child view
 * and its adapter position. Touches are inspected in onInterceptTouchEvent and fed to a
 * GestureDetector. The detector's tap result triggers onClick, and its long-press callback
 * triggers onLongClick.
 */
package com.cyvario.ebudget.lib;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// represents an interactive UI object that does not render content
// and is used to control recyclerView
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Only receives events that land on a child while a listener is set, because of the
     * short-circuit check in onInterceptTouchEvent.
     */
    private GestureDetector gestureDetector;
    private OnItemClickListener clicklistener;

    public RecyclerItemClickListener(Context context, final RecyclerView recycleView, OnItemClickListener clicklist){
        clicklistener = clicklist;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Runs from the detector's own timer, so the view is looked up again at the press
                // coordinates.
                View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                if(child != null && clicklistener != null){
                    // The position can be RecyclerView.NO_POSITION (-1) if the child is being
                    // removed, so callers should check it before indexing their data.
                    clicklistener.onLongClick(child, recycleView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if(child != null && clicklistener != null && gestureDetector.onTouchEvent(motionEvent)){
            clicklistener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Never claims the gesture, so the RecyclerView and its children still get every touch for
        // scrolling and their own clicks.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener{
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }
}
