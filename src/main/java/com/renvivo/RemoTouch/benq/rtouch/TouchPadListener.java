/*
 * Turns Android touch events on a view into touch reports passed to NativeEvent.TouchInput, with
 * coordinates scaled to the client panel size given at construction. A pointer going down or up is
 * forwarded once, as ACTION_DOWN or ACTION_UP, with its index and the event's pointer count. A
 * move forwards every pointer in the event, and SendTouchInput adds a second, type 1 call after
 * the last pointer of a move and after each down.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.view.MotionEvent;
import android.view.View;

import com.renvivo.RemoTouch.benq.cast.NativeEvent;

//TouchEvent 처리 리스너
public class TouchPadListener implements View.OnTouchListener {
	//This parameters is current client pannel view's size.
	private float mWidthClnt = 0;
	private float mHeightClnt = 0;
	
	public TouchPadListener(float width, float height){
		this.mWidthClnt = width;
		this.mHeightClnt = height;
	} 
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		//Moved Pointer Infomations.
		int action = event.getAction();
		int pointer_action = action & MotionEvent.ACTION_MASK;
		// Masking and shifting the action gives the index of the pointer that went down or up; for
		// a plain ACTION_DOWN or ACTION_UP this is 0.
		int pointer_index = (action & MotionEvent.ACTION_POINTER_ID_MASK)
				>> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointer_id = event.getPointerId(pointer_index);
		int pointer_count = event.getPointerCount();
		
		//Moved Pointer's x,y location.
		float temp_x, temp_y;
		temp_x = temp_y = 0;
		
		switch (pointer_action) {
		
			// Touch DOWN
			case MotionEvent.ACTION_DOWN:
			case  MotionEvent.ACTION_POINTER_DOWN:
				
				if( pointer_id != -1){
					temp_x = event.getX(pointer_index);
					temp_y = event.getY(pointer_index);
					
					SendTouchInput(pointer_id, MotionEvent.ACTION_DOWN, 
							temp_x, temp_y, pointer_index, pointer_count);
				}
				
				break;
			
			// A cancel is reported as an up, so the pointer is released on the receiving side as
			// well.
			case  MotionEvent.ACTION_CANCEL:
			case  MotionEvent.ACTION_POINTER_UP:
			case  MotionEvent.ACTION_UP:
				
				if( pointer_id != -1){
					temp_x = event.getX(pointer_index);
					temp_y = event.getY(pointer_index);
					
					SendTouchInput(pointer_id, MotionEvent.ACTION_UP, 
							temp_x, temp_y, pointer_index, pointer_count);
				}
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				int size = event.getPointerCount();
				
				for (int i = 0; i < size; i++) {
					pointer_action = ((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);

					pointer_id = event.getPointerId(i);
					// The index is found again from the id; -1 means the id is not in this event,
					// and that pointer is skipped.
					pointer_index = event.findPointerIndex(pointer_id);

					if (pointer_index != -1) {
						temp_x = event.getX(pointer_index);
						temp_y = event.getY(pointer_index);
						
						// The loop counter i goes in as the index, so SendTouchInput can spot the
						// last pointer by i == size - 1.
						SendTouchInput(pointer_id, 
								action, temp_x, temp_y, i, size);
					}
				}
				
				break;
		}
		
		// Returning true consumes the event, so the view keeps getting the later move and up
		// events of the gesture.
		return true;
	}
	
	//send and touch event for native exec.
	public void SendTouchInput(int id, int action, float x, float y, int index, int count){
		
		boolean isDone = false;
		
		// For example, a move with count 3 sets isDone only for index 2; an up never sets it.
		if(action == MotionEvent.ACTION_MOVE){
			if(index == count -1)
				isDone = true;
		}
		else if(action == MotionEvent.ACTION_DOWN)
			isDone = true;
	
		//float send
		float tempx = x/mWidthClnt;
		// For example, x = 540 on a width of 1080 gives 0.5, so points inside the view fall
		// between 0 and 1.
		float tempy = y/mHeightClnt;
	
		// event type 0 is always sent; type 1 follows for a down and for the last pointer of a move
		NativeEvent.TouchInput(id, action, tempx, tempy, index, count, 0);
		
		if(isDone)
			NativeEvent.TouchInput(id, action, tempx, tempy, index, count, 1);
	}
}
