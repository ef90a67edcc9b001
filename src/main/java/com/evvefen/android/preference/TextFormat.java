/*
 * Holds three public string settings, parentheses, prefix and suffix, and offers a fluent Builder
 * for them; any field not set on the builder stays null in the built object.
 */
package com.evvefen.android.preference;

public class TextFormat {
	public String parentheses;
	public String prefix;
	public String suffix;

	public TextFormat(String parentheses, String prefix, String suffix) {
		this.parentheses = parentheses;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	/**
	 * Each setter returns the builder itself, so calls can be chained before build().
	 */
	public static class Builder {
		private String parentheses;
		private String prefix;
		private String suffix;

		public Builder parentheses(String parentheses) {
			this.parentheses = parentheses;
			return this;
		}

		public Builder prefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public Builder suffix(String suffix) {
			this.suffix = suffix;
			return this;
		}

		public TextFormat build() {
			return new TextFormat(parentheses, prefix, suffix);
		}
	}
}
