/*
 * Holds one result row: an ID, a name, and three athlete names with three scores, all stored as
 * strings. The fields are independent getter and setter pairs with no checks, so any of them may
 * be null.
 */
package com.obvavia.cventconnect.models;

public class ResultSummary
{
	private int _id;                                        
    private String _name;
    private String _athlete1;
    private String _athlete2;
    private String _athlete3;
    private String _score1;
    private String _score2;
    private String _score3;
    
    /**
     * Leaves every string null and the ID 0 until the setters are called.
     */
    public ResultSummary()
    {
        
    }
    
    /**
     * Sets every field except the name, which stays null until setName is called.
     */
    public ResultSummary(int ID, String Athlete1, String Athlete2, String Athlete3, String Score1, String Score2, String Score3)
    {
    	this._id = ID;
    	this._athlete1 = Athlete1;
    	this._athlete2 = Athlete2;
    	this._athlete3 = Athlete3;
    	this._score1 = Score1;
    	this._score2 = Score2;
    	this._score3 = Score3;    	
    }
    
    public int getID()
    {
        return this._id;
    }
    
    public void setID(int value)
    {
        this._id = value;
    }
    
    public String getName()
    {
        return this._name;
    }
    
    public void setName(String value)
    {
        this._name = value;
    }
    
    public String getAthlete1()
    {
        return this._athlete1;
    }
    
    public void setAthlete1(String value)
    {
        this._athlete1 = value;
    }
    
    public String getAthlete2()
    {
        return this._athlete2;
    }
    
    public void setAthlete2(String value)
    {
        this._athlete2 = value;
    }
    
    public String getAthlete3()
    {
        return this._athlete3;
    }
    
    public void setAthlete3(String value)
    {
        this._athlete3 = value;
    }
    
    public String getScore1()
    {
        return this._score1;
    }
    
    public void setScore1(String value)
    {
        this._score1 = value;
    }
    
    public String getScore2()
    {
        return this._score2;
    }
    
    public void setScore2(String value)
    {
        this._score2 = value;
    }
    
    public String getScore3()
    {
        return this._score3;
    }
    
    public void setScore3(String value)
    {
        this._score3 = value;
    }    
}
