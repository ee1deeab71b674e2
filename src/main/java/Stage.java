import java.io.InputStream;

/**
 * Holds one day's event cells, indexed by map, submap, hour slot and list position, plus the
 * '*'-separated scenario texts loaded for the current event.
 */
public final class Stage {
	private int charaId;
	private int eventId;
	private boolean useLocalResource;
	private int entryCount;
	private int[][][][] cellCharas;
	private int[][][] cellCounts;
	private int[][][][] cellEvents;
	private int[][] requiredCharas;
	private int[][] requiredEvents;
	private int textCount;
	private String[] texts;
	private int textCursor;

	public Stage(int day) {
		this.useLocalResource = false;
		this.charaId = -1;
		this.eventId = -1;
		this.textCursor = -1;
		this.textCount = -1;
		try {
			int index = 0;
			String data = "";
			// Days 0 to 7 read line day + 1 of the event resource. Higher days use a
			// record whose count field parses as 0, so no cells are added.
			if (day < 8) {
				try {
					String path = new String("/event.png");
					data = new String(
							readResourceLine(path, day + 1), "UTF-8");
					System.out.println(
							new StringBuffer().append("data = ").append(data)
									.toString());
				} catch (Exception e1) {
				}
				
			} else {
				data = new String("000aa");
			}
			
			if (data.equals(""))
				MGW.showErrorScene();
			// The first three characters are the entry count. Each entry then takes 14 characters
			// (1+1+2+2+2+2+2+2), so entry 0 spans 3..16 and entry 1 starts at 17.
			this.entryCount = Integer
					.parseInt(data.substring(index, index + 3));
			index += 3;
	
			this.requiredCharas = new int[14][21];
			this.requiredEvents = new int[14][21];
			// Each map/submap/hour slot holds at most five cells. A sixth overflows the array, the
			// outer catch takes it and MGW.showErrorScene runs.
			this.cellCharas = new int[5][5][8][5];
			this.cellEvents = new int[5][5][8][5];
			this.cellCounts = new int[5][5][8];
			
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					for (int k = 0; k < 7; k++) {
						this.cellCounts[i][j][k] = 0;
					}
				}
			}
			
			for (int i = 0; i < entryCount; i++) {
				int map = Integer
						.parseInt(data.substring(index, index + 1));
				index++;
				// The submap digit is stored one higher, so digit 0 lands in index 1.
				int submap = Integer
						.parseInt(data.substring(index, index + 1)) + 1;
				index++;
				int hourStart = Integer
						.parseInt(data.substring(index, index + 2));
				index += 2;
				int hourEnd = Integer
						.parseInt(data.substring(index, index + 2));
				index += 2;
				int chara = Integer
						.parseInt(data.substring(index, index + 2));
				index += 2;
				int event = Integer
						.parseInt(data.substring(index, index + 2));
				index += 2;
				int valueA = Integer
						.parseInt(data.substring(index, index + 2));
				index += 2;
				int valueB = Integer
						.parseInt(data.substring(index, index + 2));
				index += 2;
				// Chara must be below 14 and event below 21, or the catch below runs.
				this.requiredCharas[chara][event] = valueA;
				this.requiredEvents[chara][event] = valueB;
				
				// The cell is added to every hour slot from the start hour's slot through the end
				// hour's slot, inclusive.
				for (int j = (MGW.gameData).getHourSlot(hourStart); j <= (MGW.gameData)
						.getHourSlot(hourEnd); j++) {
					int slotIdx = this.cellCounts[map][submap][j]++;
					this.cellCharas[map][submap][j][slotIdx] = chara;
					this.cellEvents[map][submap][j][slotIdx] = event;
				}
			}
		} catch (Exception e) {
			MGW.showErrorScene();
		}
	}

	public final int getCharaId() {
		return this.charaId;
	}

	public final int getEventId() {
		return this.eventId;
	}

	/**
	 * Returns the chara of the first listed cell with no event yet whose required event (chara,
	 * event) is unset (either value 0 or less) or already seen. Returns -1 if none
	 * matches. All five slots are scanned, and unfilled slots hold chara 0, event 0.
	 */
	public final int findNextChara() {
		int[] rows = this.cellCharas[(MGW.gameData)
				.getCurrentMap()][(MGW.gameData)
						.getCurrentSubmap()][(MGW.gameData)
								.getCurrentHourSlot()];
		int[] cols = this.cellEvents[(MGW.gameData)
				.getCurrentMap()][(MGW.gameData)
						.getCurrentSubmap()][(MGW.gameData)
								.getCurrentHourSlot()];
		for (int i = 0; i < rows.length; i++) {
			if (!(MGW.gameData).hasEvent(rows[i], cols[i])) {
				int conditionRow = this.requiredCharas[rows[i]][cols[i]];
				int conditionCol = this.requiredEvents[rows[i]][cols[i]];
				if (conditionRow <= 0 || conditionCol <= 0) {
					return rows[i];
				}
				if ((MGW.gameData).hasEvent(conditionRow, conditionCol)) {
					return rows[i];
				}
			}
		}
		return -1;
	}

	/**
	 * Uses the same tests as findNextChara, so the two results name the same cell.
	 */
	public final int findNextEvent() {
		int[] rows = this.cellCharas[(MGW.gameData)
				.getCurrentMap()][(MGW.gameData)
						.getCurrentSubmap()][(MGW.gameData)
								.getCurrentHourSlot()];
		int[] cols = this.cellEvents[(MGW.gameData)
				.getCurrentMap()][(MGW.gameData)
						.getCurrentSubmap()][(MGW.gameData)
								.getCurrentHourSlot()];
		for (int i = 0; i < rows.length; i++) {
			if (!(MGW.gameData).hasEvent(rows[i], cols[i])) {
				int conditionRow = this.requiredCharas[rows[i]][cols[i]];
				int conditionCol = this.requiredEvents[rows[i]][cols[i]];
				if (conditionRow <= 0 || conditionCol <= 0) {
					return cols[i];
				}
				if ((MGW.gameData).hasEvent(conditionRow, conditionCol)) {
					return cols[i];
				}
			}
		}
		return -1;
	}

	/**
	 * Pre-increments, so the first call after loadScenario returns text 0. Past the end it returns
	 * null, but the cursor keeps rising.
	 */
	public final ScenarioEntry nextScenario() {
		return getScenario(++this.textCursor);
	}

	public final void loadScenario(int chara, int event) {
		this.textCursor = -1;
		int reserved1 = 0;
		int reserved2 = 0;
		String data = null;
		try {
			this.useLocalResource = true;
			int resKey = chara;
			// bundled charas map high event ids back onto their local line numbers
			switch (chara) {
			case 1:
				if (event > 9)
					event -= 88;
				break;
			case 2:
				if (event > 10)
					event -= 87;
				break;
			case 3:
				if (event > 11)
					event -= 86;
				break;
			case 4:
				if (event > 9)
					event -= 88;
				break;
			case 5:
				if (event > 10)
					event -= 87;
				break;
			case 6:
				break;
			// Charas other than 1 to 6 are fetched over the network. Chara 6 is read locally
			// with no remapping.
			default:
				this.useLocalResource = false;
				String url = MGW.buildUrl(new StringBuffer()
						.append("/rlove/appif/getscenario.php?chrid=")
						.append(Integer.toString(chara)).append("&subid=")
						.append(Integer.toString(event)).toString());
				
				System.out.println(new StringBuffer().append("url?? = ")
						.append(url).toString());
				byte[] bytes = MGW.downloadBytes(url);
				data = new String(bytes, "UTF-8");	
			}
			if (this.useLocalResource) {
				try {
					String path = new String(new StringBuffer().append("/txt")
							.append(resKey).append(".png").toString());
					System.out.println(path);
					data = new String(
							readResourceLine(path, event + 1), "UTF-8");
				} catch (Exception ex1) {
				}
			}
			
			
			if (data.equals(""))
				MGW.showErrorScene();
			// The format is a count, '*', then that many texts split by '*', with the last text
			// running to the end. "2*ab*cd" gives "ab" and "cd". A missing '*' throws, and the
			// catch runs.
			int delim = data.indexOf("*", 0);
			int count = Integer.parseInt(data.substring(0, delim));
			int cursor = delim + 1;
			if (count < 0 || count > data.length() - cursor + 1)
				throw new Exception("scenario count out of range");
			this.textCount = count;
			this.texts = new String[this.textCount];
			for (int i = 0; i < this.textCount; i++) {
				int next;
				if (i + 1 < this.textCount) {
					next = data.indexOf("*", cursor);
				} else {
					next = data.length();
				}
				// If separators run out, the remaining texts stay null.
				if (next < 0)
					break;
				this.texts[i] = data.substring(cursor, next);
				cursor = next + 1;
			}
			this.textCursor = -1;
		} catch (Exception e) {
			MGW.showErrorScene();
		}
	}

	public final int getTextCount() {
		return this.textCount;
	}

	public final ScenarioEntry getScenario(int index) {
		if (index < 0 || index >= this.textCount)
			return null;
		return new ScenarioEntry(this.texts[index]);
	}

	public final int getTextCursor() {
		return this.textCursor;
	}

	/**
	 * Big-endian: bytes 0x01, 0x02 give 258.
	 */
	final int readShort(InputStream in) throws Exception {
		int hi = in.read();
		int lo = in.read();
		return hi << 8 | lo;
	}

	/**
	 * Skips a 4-byte header, then lineNum - 1 newline bytes. It returns the following bytes up to
	 * and including the next newline, or to the end of the stream, or null on any exception.
	 */
	final byte[] readResourceLine(String path, int lineNum) {
		InputStream in = null;
		byte[] line = null;
		boolean scanning = true;
		int lineCount = 0;
		int cols = 0;
		int total = 0;
		try {
			in = getClass().getResourceAsStream(path);
			// skip the 4-byte header
			readShort(in);
			readShort(in);
			lineCount = 0;
			byte[] buf = new byte[9724];
			while (scanning && lineCount != lineNum - 1) {
				// A 0xFF byte compares equal to -1 and ends the scan, the same as end of stream.
				byte b = (byte) in.read();
				if (b == 10)
					lineCount++;
				if (b == -1 || lineCount == lineNum - 1)
					scanning = false;
			}
			cols = 1;
			total = 0;
			// Lines longer than the 9724-byte buffer throw, and null is returned.
			while (cols != 0) {
				buf[total] = (byte) in.read();
				if (buf[total] == -1)
					break;
				if (buf[total] == 10)
					cols = 0;
				total++;
			}
			System.out.println(
					new StringBuffer().append("k = ").append(total).toString());
			line = new byte[total];
			for (int i = 0; i < total; i++) {
				line[i] = buf[i];
			}
			in.close();
			return line;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				in.close();
			} catch (Exception e2) {
			}
		}
		return line;
		
	}

	public final void setEvent(int charaId, int eventId) {
		this.charaId = charaId;
		this.eventId = eventId;
		loadScenario(charaId, eventId);
	}
}
