package ralnedor.Infobunda.quiz;

/**
 * Winner entry kept as raw JSON strings, score included. task_name is never filled by Quiz_winner.
 */
public class Quiz_winner_Data {
	public String task_id        ; // id Task Quiz
	public String prf_id         ; // id Pengguna
	public String prf_name       ; // Nama User
	public String prf_img        ; // Photo User
	public String task_name       ; // Judul Quiz
	public String score          ; // Nilai Quiz
	public String finish_time    ; // Waktu yg digunaan user
	public String num_quiz       ; // num quiz
	public String num_wrong      ; // jml salah
}
