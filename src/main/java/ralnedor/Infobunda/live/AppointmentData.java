/*
 * Holds one appointment slot, and RequestData fetches and parses the slots for a given date from
 * an XML service. itemvalue opens a new item when needed and passes every key to optionvalue, so
 * the request-level keys error and closest and the item fields share one set of checks. closeitem
 * appends the finished item.
 */
package ralnedor.Infobunda.live;

import ralnedor.Infobunda.data.Appconfig;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class AppointmentData {
	public int id = 0;
	public String date = "";
	public String hour = "";
	public String quarter = "";
	public int status = 0;
	
	public static class RequestData extends getxml implements Appconfig{
		private AppointmentData item;
		private String URL = "http://www.momhealth.example/api/getappointment.php";
		public int error = 0;
		public String dateClosest = "";
		private Vector<AppointmentData> data = new Vector<AppointmentData>();
		
		public RequestData(String date){
			super();
			this.realcompress = true;
			data.removeAllElements();
			this.parse(this.URL+"?date="+date);
		}
		
		public Vector<AppointmentData> getData(){
			return this.data;
		}

		@Override
		protected void closeitem() {
			if(initem){
				data.addElement(item);
				initem = false;
			}
		}

		@Override
		protected void itemvalue(String key, String value) {
			if(!initem){
				initem = true;
				this.item = new AppointmentData();
			}
			
			this.optionvalue(key, value);
		}

		@Override
		protected void optionvalue(String key, String value) {
			// trim runs before numeric parsing, so whitespace around error, id or status values is
			// accepted.
			if(key.equals("error")){this.error = Integer.valueOf(value.trim());}
			if(key.equals("closest")){this.dateClosest = value;}
			if(key.equals("id")){item.id = Integer.parseInt(value.trim());}
			if(key.equals("date")){item.date = value;}
			if(key.equals("hour")){item.hour = value;}
			// the response key is spelled quater.
			if(key.equals("quater")){item.quarter = value;}
			if(key.equals("status")){item.status = Integer.parseInt(value.trim());}
		}
		
	}
}
