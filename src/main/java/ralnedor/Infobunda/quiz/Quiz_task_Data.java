/*
 * Holds one quiz task from the task list. Fields stay null until set.
 */
package ralnedor.Infobunda.quiz;

public class Quiz_task_Data {

    public String id		  ; 
    public String title  	  ; 
    public String prf_id  	  ; 
    public String description ; 
    public String periode 	  ; 
    public String created     ; 
    public String updated     ; 
}
