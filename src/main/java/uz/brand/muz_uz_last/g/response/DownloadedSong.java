/*
 * A song's download state: names, link, downloaded flag and download id.
 */
package uz.brand.muz_uz_last.g.response;

public class DownloadedSong {
	public Integer id;
	public String artist;
	public String title;
	public String download_link;
	public Integer downloaded = 0;
	public Long donwloadID = 0L;
}
