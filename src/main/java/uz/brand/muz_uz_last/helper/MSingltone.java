package uz.brand.muz_uz_last.helper;

public class MSingltone {
	private static MSingltone instance;
	// the running MusicService, set when it is created
	public MusicService musServ;

	public static MSingltone getInstance() {
		if (instance == null) {
			instance = new MSingltone();
		}
		return instance;
	}
}
