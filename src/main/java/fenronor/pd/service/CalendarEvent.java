/*
 * Holds one calendar event's start time and address as a plain mutable value, with a
 * package-private full constructor and a public no-argument one.
 */
package fenronor.pd.service;

public class CalendarEvent {

	private long eventStartTime;
	private String eventAddress;

	CalendarEvent(long eventStartTime, String eventAddress){
		this.eventStartTime = eventStartTime;
		this.eventAddress = eventAddress;
	}

	public CalendarEvent(){		
	}

	public void setEventStartTime(long eventStartTime){
		this.eventStartTime = eventStartTime;
	}

	public void setEventAddress(String eventAddress){
		this.eventAddress = eventAddress;
	}

	public long getEventStartTime(){
		return this.eventStartTime;
	}

	/**
	 * Takes no arguments and returns the stored address, which is null until it is set.
	 */
	public String setEventAddress(){
		return this.eventAddress;
	}


}
