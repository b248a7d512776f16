/*
 * One quiz question with its list of answer options; each option in Answers carries an id, order,
 * text and score fields, which default to empty strings and zero.
 */
package ralnedor.Infobunda.quiz;

import java.util.Vector;

public class Quiz_exam_Data {
	public String id;
	public int que_sequence;
	public String task_id;
	public String question;
	public String type_id;
	
	public Vector<Answers> answers = new Vector<Answers>();
	
	public static class Answers{
		public String ans_id 		= "";
		public int ans_sequence 	= 0;
		public String ans_text 		= "";

		public String score_id 		= "";
		public String score_nama 	= "";
		public int score_nilai 		= 0;
	}
}
