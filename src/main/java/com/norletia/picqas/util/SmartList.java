/*
 * ArrayList with helpers that remove, find or visit elements chosen by an IMatcher and pass them
 * to a ParameterCallable.
 */
package com.norletia.picqas.util;

import java.util.ArrayList;

public class SmartList<T> extends ArrayList<T>{
	private static final long serialVersionUID = -8335986399182700102L;

	public SmartList(){
		
	}
	
	public SmartList(int capacity) {
		super(capacity);
	}
	
	/**
	 * Removes the first element equal to t; the callback runs only if something was removed.
	 */
	public boolean remove(T t, ParameterCallable<T> callback){
		boolean remove = remove(t);
		if(remove){
			callback.call(t);
		}
		return remove;
	}
	
	/**
	 * Scans from the front and removes the first match, whereas the callback variant below scans
	 * from the back and removes the last match.
	 */
	public T remove(IMatcher<T> matcher) {
		for(int i = 0; i< size(); i++){
			if(matcher.matches(get(i))){
				return remove(i);
			}
		}
		return null;
	}
	
	public T remove(IMatcher<T> matcher, ParameterCallable<T> callback){
		for(int i = size()-1; i>=0; i--){
			if(matcher.matches(get(i))){
				T removed = remove(i);
				callback.call(removed);
				return removed;
			}
		}
		return null;
	}
	
	public boolean removeAll(IMatcher<T> matcher){
		boolean hasRemoved  = false;
		// Walking backward keeps the not-yet-visited indexes valid while elements are removed.
		for(int i = size()-1; i>=0; i--){
			if(matcher.matches(get(i))){
				remove(i);
				hasRemoved  = true;
			}
		}
		return hasRemoved;
	}
	
	public boolean removeAll(IMatcher<T> matcher, ParameterCallable<T> callback){
		boolean hasRemoved  = false;
		for(int i = size()-1; i>=0; i--){
			if(matcher.matches(get(i))){
				callback.call(remove(i));
				hasRemoved  = true;
			}
		}
		return hasRemoved;
	}
	
	public void clear(ParameterCallable<T> callback) {
		for(int i = size()-1; i>=0; i--){
			callback.call(remove(i));
		}
	}
	
	/**
	 * Returns the last matching element, or null when none matches.
	 */
	public T find(IMatcher<T> matcher){
		for(int i = size()-1; i>=0; i--){
			T t = get(i);
			if(matcher.matches(t)){
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Visits elements from last to first.
	 */
	public void call(ParameterCallable<T> callback){
		for(int i=size()-1; i>=0; i--){
			callback.call(get(i));
		}
	}
	
	public void call(IMatcher<T> matcher, ParameterCallable<T> callback){
		for(int i=size()-1; i>=0; i--){
			T t = get(i);
			if(matcher.matches(t)){
				callback.call(t);
			}
		}
	}
}
