/*
 * Hands out integer slot indexes and records each one as used, pending or free in a list guarded
 * by a single lock. Acquiring reuses the lowest free index or grows the list. Releasing marks an
 * index free. Collecting moves every free slot to pending and returns their indexes as text, and
 * releasing pending turns them back to free.
 */
package GalnoVex;

import java.util.ArrayList;
import java.util.List;

class SlotPool {
	private static int USED = 1;
	private static int PENDING = 2;
	private static int FREE = 3;
	
	private Object lock;
	private List<Integer> slots;
	
	public SlotPool(){
		lock = new Object();
		slots = new ArrayList<Integer>();
	}
	
	public ArrayList<String> collectPending(){ 
		ArrayList<String> result = new ArrayList<String>();
		
		synchronized (lock) {
			for(int i = 0; i < slots.size(); i++)
				if(slots.get(i) == SlotPool.FREE) {
					result.add(TextUtil.toText(i));
					slots.set(i, SlotPool.PENDING);
				}
		}
		
		return result;
	}
	
	public int acquire() {
		int result = -1;

		synchronized (lock) {
			for(int i = 0; i < slots.size(); i++) {
				if(slots.get(i) == SlotPool.FREE) {
					result = i;
					break;
				}
			}
			// With no free slot the list grows by one. For example, three used slots give the new
			// index 3.
			if(result < 0) {
				slots.add(SlotPool.USED);
				result = slots.size() - 1;
			}else
				slots.set(result, SlotPool.USED);
		}
		
		return result;
	}
	
	
	public void release(int index) throws DataException{
		synchronized (lock) {
			// Only indexes already handed out by acquire since the last reset are in range; any
			// other index raises an error.
			if(index<0 || index >= slots.size())
				throw Errors.error("RSBIterator", "Should not happen.");
			else
				slots.set(index, SlotPool.FREE);
		}
	}
	
	public void releasePending(){
		synchronized (lock) {
			for(int i=0;i<slots.size();i++)
				if(slots.get(i) == SlotPool.PENDING)
					slots.set(i,  SlotPool.FREE);
		}
	}
	
	public void reset(){
		synchronized (lock) {
			// Dropping the list makes every earlier index out of range for release, and numbering
			// starts again at 0.
			slots = new ArrayList<Integer>();
		}
	}
}
