package xcnf.core.view.model;

final class UsrType {
	private String value;

	private String type;
	private String params;

	/** Creates a new instance of UsrType */
	public UsrType(String value) {
		this.value = value;
	}

	// splits the trimmed value at the first whitespace into type and params
	private void parse() {
		value = value.trim();
		int length = value.length();
		for (int i = 0; i < length; i++)
			if (value.charAt(i) == ' ' || value.charAt(i) == '\t' || value.charAt(i) == '\r' || value.charAt(i) == '\n') {
				type = value.substring(0, i);
				params = value.substring(i + 1);
				return;
			}
		type = value;
	}

	public String getType() {
		if (type == null) {
			parse();
		}
		return type;
	}

	public boolean hasParams() {
		return getParams() != null;
	}

	public String getParams() {
		if (type == null) {
			parse();
		}
		return params;
	}
}
