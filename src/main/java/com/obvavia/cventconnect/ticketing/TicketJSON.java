/*
 * Holds a ticket's id, tier name and payment id as plain strings; the Jackson 1.x annotations bind
 * each getter and setter pair to the JSON key of the same name, so instances can be read from and
 * written to JSON.
 */
package com.obvavia.cventconnect.ticketing;

import org.codehaus.jackson.annotate.JsonProperty;

public class TicketJSON {
	
	private String ticketId;
	private String tierName;	
	private String paymentId;
	
	@JsonProperty("ticketId")
	public void setTicketId(String id){
		ticketId = id;
	}
	
	@JsonProperty("tierName")
	public void setTierName(String tn){
		tierName = tn;
	}

	@JsonProperty("paymentId")
	public void setPaymentId(String pid){
		paymentId = pid;
	}

	@JsonProperty("ticketId")
	public String getTicketId(){
		return ticketId;
	}
	
	@JsonProperty("tierName")
	public String getTierName(){
		return tierName;
	}

	@JsonProperty("paymentId")
	public String getPaymentId(){
		return paymentId;
	}
}
