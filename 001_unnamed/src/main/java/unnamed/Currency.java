package unnamed;

/**
 * One row of the currencies table as the session keeps it (rate = ToGCRate, to the global currency).
 */
public class Currency {

	private final int id;
	private final String name;
	private final String word;
	private final String htmlEntity;
	private final String country;
	private final float rate;

	public Currency(int id, String name, String word, String htmlEntity, String country, float rate) {
		this.id = id;
		this.name = name;
		this.word = word;
		this.htmlEntity = htmlEntity;
		this.country = country;
		this.rate = rate;
	}

	public String getName() {
		return name;
	}

	public String getWord() {
		return word;
	}

	public String getHtmlEntity() {
		return htmlEntity;
	}

	public float getRate() {
		return rate;
	}
}
