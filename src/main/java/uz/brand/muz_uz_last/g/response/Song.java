package uz.brand.muz_uz_last.g.response;

/**
 * A song of the catalogue; its public fields are the columns of the Songs table, which BdAPI
 * reads and writes by reflection.
 */
public class Song {
	public Integer id;
	public String artist;
	public String title;
	public String download_link;
	public String listen_link;
	public String adres;
	public Integer downloaded = 0;
	public Long donwloadID = 0L;
	public Integer is_like = 0;
}
