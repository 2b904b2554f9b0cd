/*
 * Holds a record with a name, a purchase date, a show date and a list of TicketJSON items. Jackson
 * annotations bind each setter and getter to one JSON key. The tickets list maps to the key
 * "tickets" even though its accessors are named TicketsList.
 */
package com.obvavia.cventconnect.ticketing;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class EventJSON {
	private String name;
	private String purchaseDate;
	private String showDate;
	/**
	 * Stays null when the JSON has no tickets key, since nothing here creates an empty list.
	 */
	private ArrayList<TicketJSON> tickets;
	
	@JsonProperty("name")
	public void setName(String name){this.name = name;}
	
	@JsonProperty("purchaseDate")
	public void setPurchaseDate(String purchaseDate){this.purchaseDate = purchaseDate;}
	
	@JsonProperty("showDate")
	public void setShowDate(String showDate){this.showDate = showDate;}
	
	@JsonProperty("tickets")
	public void setTicketsList(ArrayList<TicketJSON> tickets){this.tickets = tickets;}
	
	@JsonProperty("name")
	public String getName(){return name;}
	
	@JsonProperty("purchaseDate")
	public String getPurchaseDate(){return purchaseDate;}
	
	@JsonProperty("showDate") 
    public String getShowDate(){return showDate;}
	
	@JsonProperty("tickets") 
    public ArrayList<TicketJSON> getTicketsList(){return tickets;}
    
}
