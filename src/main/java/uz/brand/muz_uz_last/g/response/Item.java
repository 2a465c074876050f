package uz.brand.muz_uz_last.g.response;

/**
 * A row of a folder list: a folder or a file, with the drawable named by image.
 */
public class Item implements Comparable<Item> {
	private String name;
	private String data;
	private String path;
	private String image;

	public Item(String name, String data, String path, String image, int directory) {
		this.name = name;
		this.data = data;
		this.path = path;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	@Override
	public int compareTo(Item other) {
		return name.toLowerCase().compareTo(other.getName().toLowerCase());
	}
}
