/**
 * Parses one '|'-separated record into public fields and, for styles other than 4, applies the
 * first four characters of the script as an affinity change through MGW.gameData. Style 4 records
 * instead keep two choice, option and code sets, which getChoice and getOption return (0 picks A,
 * any other value picks B). splitItems cuts the ';'-separated item list into itemCount pieces.
 * Parsing reads and sets the static MGW.afterPanorama, so the order in which entries are built
 * changes their item lists.
 */
final class ScenarioEntry {
	public int cost;
	public int reward;
	public int itemCount;
	public String itemList;
	public String title;
	public String script;
	public int charaId;
	public int eventId;
	public int imageMode;
	public String optionA;
	public String optionB;
	public String choiceA;
	public String choiceB;
	public String codeA;
	public String codeB;
	public int colorIndex;
	public int style;

	public ScenarioEntry(String data) {
		setData(data);
	}

	/**
	 * The last piece takes the rest of the string, so with count 2, "a;b;c" gives "a" and "b;c".
	 * If there are too few ';', the loop stops early and the remaining slots stay null.
	 */
	public final String[] splitItems() {
		String[] items = new String[this.itemCount];
		int index = 0;
		int start = 0;
		for (int i = 0; i < this.itemCount; i++) {
			if (i + 1 < this.itemCount) {
				index = this.itemList.indexOf(";", start);
			} else {
				index = this.itemList.length();
			}
			if (index == -1)
				break;
			items[i] = this.itemList.substring(start, index);
			start = index + 1;
		}
		return items;
	}

	public final String getChoice(int which) {
		if (which == 0)
			return this.choiceA;
		return this.choiceB;
	}

	public final String getOption(int which) {
		if (which == 0)
			return this.optionA;
		return this.optionB;
	}

	public final void setData(String data) {
		System.out.println(new StringBuffer().append("setData+6 str = ")
				.append(data).toString());
		if (data.equals(""))
			MGW.showErrorScene();
		try {
			int cursor = 0;
			int delim = 0;
			int reserved = 0;
			String[] parts = new String[17];
			int i = 0;
			// A trailing '|' ends the loop without adding an empty field, so "1|x|" counts as two
			// fields. With 17 or more fields, i reaches 16 and the record is rejected.
			while (i < 16) {
				delim = data.indexOf("|", cursor);
				if (delim == -1) {
					parts[i] = data.substring(cursor, data.length());
					break;
				}
				parts[i] = data.substring(cursor, delim);
				cursor = delim + 1;
				if (cursor >= data.length())
					break;
				i++;
			}
			// i + 1 is the number of fields read. Only 16-field or 11-field records are applied.
			// Style 4 reads two choice sets from fields 10 to 15, and other styles read
			// field 10 as the script.
			if (i + 1 == 16 || i + 1 == 11) {
				this.style = Integer.parseInt(parts[0]);
				this.title = parts[1];
				this.itemCount = Integer.parseInt(parts[2]);
				this.itemList = parts[3];
				this.imageMode = Integer.parseInt(parts[4]);
				this.charaId = Integer.parseInt(parts[5]);
				this.eventId = Integer.parseInt(parts[6]);
				this.cost = Integer.parseInt(parts[7]);
				this.colorIndex = Integer.parseInt(parts[8]);
				this.reward = Integer.parseInt(parts[9]);
				// After an entry of style 5 to 8 sets MGW.afterPanorama, the next entry of another
				// style gets an empty first item and clears the flag. "x" with count 1 becomes
				// ";x" with count 2.
				if (MGW.afterPanorama && this.style != 5 && this.style != 6
						&& this.style != 7 && this.style != 8) {
					this.itemList = new StringBuffer().append(";")
							.append(this.itemList).toString();
					this.itemCount++;
					MGW.afterPanorama = false;
				}
				if (this.style == 5 || this.style == 6
						|| this.style == 7 || this.style == 8)
					MGW.afterPanorama = true;
				if (this.style == 4) {
					this.choiceA = parts[10];
					this.optionA = parts[11];
					this.codeA = parts[12];
					this.choiceB = parts[13];
					this.optionB = parts[14];
					this.codeB = parts[15];
				} else {
					this.script = parts[10];
				}
			}
			if (this.style != 4) {
				applyCode(this.script);
			}
		} catch (Exception e) {
			MGW.showErrorScene();
		}
	}

	/**
	 * The code is one chara digit, one direction digit and two amount digits, so "1205" gives
	 * chara 1, direction 2 and amount 5. A leading "0" skips the change, and a code shorter than
	 * four characters throws.
	 */
	public final void applyCode(String code) {
		if (!code.substring(0, 1).equals("0")) {
			int chara = Integer.parseInt(code.substring(0, 1));
			int direction = Integer.parseInt(code.substring(1, 2));
			int amount = Integer.parseInt(code.substring(2, 4));
			(MGW.gameData).changeAffinity(chara, amount, direction);
		}
	}
}
