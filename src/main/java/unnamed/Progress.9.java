/*
 * Chooses which tile value a player gives up, and counts the draws that would complete a hand.
 * Tiles are integer values stored column-wise in grid, one column per player 0..3, and rows from
 * columnSizes[p] to 16 are that player's live tiles. chooseDiscard sorts a copy of those values
 * and marks groups among them. It sets flags in characterFrames and returns the row of a tile with
 * the lowest mark. countUsefulDraws tries each nearby value in row 16 through SEARCH_SOLUTION, and
 * scanFirstColumn repeats that for every possible discard of player 0. Both change grid for each
 * trial and restore it from a saved copy afterwards.
 */
package unnamed;

public final class Progress extends GameApp {

	public static SpriteSheet[] tileSprites;
	private int phase = 2;
	private int[] cells = new int[16 * 9 + 1];
	/**
	 * Indexed [row][player]: 17 rows for each of four players. Row 16 is the slot that
	 * countUsefulDraws overwrites with each trial value.
	 */
	private int[][] grid = new int[17][4];
	private int[] cardCounts = new int[17];
	/**
	 * Entry 0 holds the number of stored tiles, which follow from index 1; countUsefulDraws reads
	 * entries 1..discardPile[0].
	 */
	private int[] discardPile = new int[90];
	/**
	 * First live row of each player's column; the methods below only read rows from this index up
	 * to 16.
	 */
	private int[] columnSizes = new int[4];
	private int tiedCell;
	private int cursor2;
	private int[] buffer = new int[20];
	/**
	 * Per-player lists of tile values, read up to countZero, countOne, countTwo or countThree
	 * entries when chooseDiscard collects other players' tiles.
	 */
	private int[][] cellHits;
	private int countZero;
	private int countOne;
	private int countTwo;
	private int countThree;
	/**
	 * Row p starts with p. chooseDiscard sets entry 1 or entry 2 when a player's leftover tiles
	 * fit one of its patterns, and reads entry 3 to decide whether to steer the choice toward
	 * other players' tiles.
	 */
	public static int[][] characterFrames = { { 0, 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 },
			{ 3, 0, 0, 0, 0, 0 } };
	private boolean isHintShown;
	/**
	 * Indexed by tile value (currentSlot): entry 0 counts the recorded winning values, which are
	 * stored from index 1.
	 */
	private int[][] cardTable;
	private int currentSlot;
	public static int defaultRank = 6;
	public static int cellGap = 0;

	private int chooseDiscard(int mode) {
		// Number of live tiles in rows columnSizes[mode]..16 inclusive, e.g. 13 when the column
		// starts at row 4.
		int columnCount = 17 - columnSizes[mode];
		int[] matB = new int[columnCount];
		int[] weight = new int[columnCount];
		int[] matA = new int[columnCount];
		int[] tileScore = new int[columnCount];
		int[] ambas = new int[columnCount];
		int tileA = 0;
		int tileB = 0;
		int tileC = 0;

		for (int z = columnSizes[mode]; z <= 16; z++) {
			weight[z - columnSizes[mode]] = grid[z][mode];
		}

		// sortRange sorts weight in place, so centinela is the same array; ambas keeps these
		// sorted values so that each trial can reload tileScore from them.
		int[] centinela = sortRange(weight, columnSizes[mode] - columnSizes[mode],
				17 - 1 - columnSizes[mode]);

		for (int z = columnSizes[mode]; z <= 16; z++) {
			tileScore[z - columnSizes[mode]] = centinela[z - columnSizes[mode]];
		}

		for (int z = columnSizes[mode]; z <= 16; z++) {
			ambas[z - columnSizes[mode]] = centinela[z - columnSizes[mode]];
		}

		// four orders of grouping are scored; the best one is kept
		matB = markSequencesUp(centinela, matB);
		// Runs are marked first here, then triplets and pairs only on tiles still at 0, so the
		// order decides which tiles a group may claim. The score of an order is the sum of its
		// marks.
		matB = markTriplets(centinela, matB);

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			tileA += matB[eachTile];
		}

		matA = markTriplets(tileScore, matA);
		matA = markSequencesUp(tileScore, matA);

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			tileB += matA[eachTile];
		}

		// Only a strictly greater score replaces the best, so on a tie the earlier order is kept;
		// tileC records the winning order, 0 to 3.
		if (tileB > tileA) {
			tileA = tileB;
			tileC = 1;
		}

		int scoreDown = 0;
		int[] centJ = new int[columnCount];

		for (int z = columnSizes[mode]; z <= 16; z++) {
			tileScore[z - columnSizes[mode]] = ambas[z - columnSizes[mode]];
		}

		centJ = markSequencesDown(tileScore, centJ);
		centJ = markTriplets(tileScore, centJ);

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			scoreDown += centJ[eachTile];
		}

		if (scoreDown > tileA) {
			tileA = scoreDown;
			tileC = 2;
		}

		int scoreTripletsDown = 0;
		int var[] = new int[columnCount];

		for (int z = columnSizes[mode]; z <= 16; z++) {
			tileScore[z - columnSizes[mode]] = ambas[z - columnSizes[mode]];
		}

		var = markTriplets(tileScore, var);
		var = markSequencesDown(tileScore, var);

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			scoreTripletsDown += var[eachTile];
		}

		if (scoreTripletsDown > tileA) {
			tileC = 3;
		}

		// For a nonzero choice the winning marking is rebuilt on a fresh array; for order 0, matB
		// already holds it.
		if (tileC != 0) {
			matB = new int[columnCount];

			for (int z = columnSizes[mode]; z <= 16; z++) {
				centinela[z - columnSizes[mode]] = ambas[z - columnSizes[mode]];
			}

			switch (tileC) {
				case 0:
					matB = markSequencesUp(centinela, matB);
					matB = markTriplets(centinela, matB);
					break;

				case 1:
					matB = markTriplets(centinela, matB);
					matB = markSequencesUp(centinela, matB);
					break;

				case 2:
					matB = markSequencesDown(centinela, matB);
					matB = markTriplets(centinela, matB);
					break;

				case 3:
					matB = markTriplets(centinela, matB);
					matB = markSequencesDown(centinela, matB);
					break;

				default:
					break;
			}
		}

		// Weaker groups are added only on tiles still at 0: adjacent pairs get 2, and edge or
		// one-gap pairs get 1.
		matB = markGapPairs(centinela, matB);
		matB = markEdgeBlocks(centinela, matB);

		// freq[k] counts the tiles with mark k; marks range from 0 to 6, so seven slots are
		// enough.
		int[] freq = new int[7];

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			freq[matB[eachTile]]++;
		}

		// freq[0..3] counts the tiles outside complete groups (marks 4, 5 and 6). With two such
		// tiles, flag 1 is set; with five and freq[3]==4 (two pairs and one loose tile), flag 1 is
		// set as well.
		if (freq[0] + freq[1] + freq[2] + freq[3] <= 8) {
			if (freq[0] + freq[1] + freq[2] + freq[3] == 2) {
				characterFrames[mode][1] = 1;
			} else if (freq[0] + freq[1] + freq[2] + freq[3] == 5) {
				if (freq[3] == 4) {
					characterFrames[mode][1] = 1;
				} else if ((freq[3] == 2) && (freq[2] >= 2)) {
					characterFrames[mode][1] = 1;
				} else if ((freq[3] == 2) && (freq[1] >= 2)) {
					characterFrames[mode][1] = 1;
				} else if ((freq[3] == 2) || (freq[1] + freq[2] >= 2)) {
					characterFrames[mode][2] = 1;
				}
			} else if (freq[0] + freq[1] + freq[2] + freq[3] == 8
					&& ((freq[3] == 6)
							|| ((freq[3] == 4) && (freq[2] >= 2))
							|| ((freq[3] == 4) && (freq[1] >= 2))
							|| ((freq[3] == 2) && (freq[2] + freq[1] >= 4)))) {
				characterFrames[mode][2] = 1;
			}
		}

		// sortByWeight orders the values by mark, highest first, and reorders matB with them, so
		// the last entry has the lowest mark; findRow turns that value back into a row of the
		// column.
		centinela = sortByWeight(centinela, matB);
		int desiredIndex = findRow(mode, centinela[columnCount - 1], columnSizes[mode], 16);
		boolean bestMove = true;
		// The choice is reconsidered only when this player's entry 3 is set and some other player
		// has flag 1.
		if (characterFrames[mode][3] == 1) {
			for (int j = 0; j <= 3; j++) {
				if (j != mode && characterFrames[j][1] == 1) {
					bestMove = false;
					break;
				}
			}
		}

		if (bestMove) {
			return desiredIndex;
		}

		// tiles already held by the other players that are flagged
		int[] invalidTiles = new int[37];
		int invalidLen = 0;

		for (int h = 0; h <= 3; h++) {
			if (h != mode && characterFrames[h][1] == 1) {
				switch (h) {
					case 0:
						for (int c = 0; c < countZero; c++) {
							invalidTiles[cellHits[h][c]] = 1;
							invalidLen++;
						}
						break;

					case 1:
						for (int c = 0; c < countOne; c++) {
							invalidTiles[cellHits[h][c]] = 1;
							invalidLen++;
						}
						break;

					case 2:
						for (int c = 0; c < countTwo; c++) {
							invalidTiles[cellHits[h][c]] = 1;
							invalidLen++;
						}
						break;

					case 3:
						for (int c = 0; c < countThree; c++) {
							invalidTiles[cellHits[h][c]] = 1;
							invalidLen++;
						}
						break;

					default:
						break;
				}
			}
		}

		int[] message = new int[invalidLen];
		int mi = 0;

		for (int h = 0; h < 37; h++) {
			if (invalidTiles[h] == 1) {
				message[mi] = h;
				mi++;
			}
		}

		boolean sp = true;

		for (int h = 0; h < mi; h++) {
			if (message[h] == grid[desiredIndex][mode]) {
				sp = false;
				break;
			}
		}

		// If the chosen tile is not among those values, the tiles are scanned from the lowest mark
		// up, and the first one that is among them becomes the choice. If none is, desiredIndex
		// stays as it was.
		if (sp) {
			boolean notfound = true;

			for (int z = columnCount - 1; z >= 0; z--) {
				for (int h = 0; h < mi; h++) {
					if (message[h] == centinela[z]) {
						notfound = false;
						break;
					}
				}

				if (!notfound) {
					desiredIndex = findRow(mode, centinela[z], columnSizes[mode], 16);
					break;
				}
			}
		}
		return desiredIndex;
	}

	// marks: 6 triplet of values from 30 up, 5 other triplet, 3 pair
	private static int[] markTriplets(int[] centJ, int[] matJ)
	{
		// Here centJ holds the sorted values and matJ the marks, the reverse of the other mark
		// methods. Sorted input keeps equal values adjacent. Example: [7,7,7,31,31,31,32,32] gives
		// [5,5,5,6,6,6,3,3].
		for (int z = 0; z < centJ.length; z++) {
			if ((z <= centJ.length - 3) && (matJ[z] == 0) && (matJ[z + 1] == 0)
					&& (matJ[z + 2] == 0) && (centJ[z] == centJ[z + 1])
					&& (centJ[z] == centJ[z + 2]) && (centJ[z] >= 3 * 10)) {
				matJ[z] = 6;
				matJ[z + 1] = 6;
				matJ[z + 2] = 6;
			} else if ((z <= centJ.length - 3) && (matJ[z] == 0)
					&& (matJ[z + 1] == 0) && (matJ[z + 2] == 0)
					&& (centJ[z] == centJ[z + 1]) && (centJ[z] == centJ[z + 2])) {
				matJ[z] = 5;
				matJ[z + 1] = 5;
				matJ[z + 2] = 5;
			} else if ((z <= centJ.length - 2) && (matJ[z] == 0)
					&& (matJ[z + 1] == 0) && (centJ[z] == centJ[z + 1])) {
				matJ[z] = 3;
				matJ[z + 1] = 3;
			}
		}

		return matJ;
	}

	// marks runs of three consecutive values with 4, searching upwards
	private int[] markSequencesUp(int[] matJ, int[] centJ)
	{
		int l = 0;
		int lx = 0;
		int b2 = 0;
		int b3 = 0;
		boolean winner = false;
		boolean sp = false;

		// matJ holds the sorted values. For each unmarked value v below 30, copies of v+1 and v+2
		// are counted from z onward. Because the copies sit together, the first unmarked copy of
		// each is found by scanning from indexOfFrom's result. Example: [1,2,2,3] gives marks
		// [4,4,0,4].
		for (int z = 0; z < matJ.length - 2; z++) {
			if ((centJ[z] == 0) && (matJ[z] < 3 * 10)) {
				winner = false;
				sp = false;
				b2 = countMatches(matJ, matJ[z] + 1, z, matJ.length - 2);
				b3 = countMatches(matJ, matJ[z] + 2, z, matJ.length - 1);

				if ((b2 >= 1) && (b3 >= 1)) {
					l = indexOfFrom(matJ, matJ[z] + 1, z, matJ.length - 2);
					lx = indexOfFrom(matJ, matJ[z] + 2, z, matJ.length - 1);

					for (int a = l; a < l + b2; a++) {
						if (centJ[a] == 0) {
							l = a;
							winner = true;
							break;
						}
					}

					for (int a = lx; a < lx + b3; a++) {
						if (centJ[a] == 0) {
							lx = a;
							sp = true;
							break;
						}
					}

					if (winner && sp) {
						centJ[z] = 4;
						centJ[l] = 4;
						centJ[lx] = 4;
					}
				}
			}
		}

		return centJ;
	}

	// marks runs of three consecutive values with 4, searching downwards
	private int[] markSequencesDown(int[] matJ, int[] centJ)
	{
		int l = 0;
		int lx = 0;
		int b2 = 0;
		int b3 = 0;
		boolean winner = false;
		boolean sp = false;

		// This mirrors markSequencesUp from the top: v-1 is sought from z-1 down to 1 and v-2 from
		// z-2 down to 0, taking the highest unmarked copy, so [1,2,2,3] gives [4,0,4,4].
		for (int z = matJ.length - 1; z > 1; z--) {
			if ((centJ[z] == 0) && (matJ[z] < 3 * 10)) {
				winner = false;
				sp = false;
				b2 = countMatchesReverse(matJ, matJ[z] - 1, z - 1, 1);
				b3 = countMatchesReverse(matJ, matJ[z] - 2, z - 2, 0);

				if ((b2 >= 1) && (b3 >= 1)) {
					l = lastIndexOfFrom(matJ, matJ[z] - 1, z - 1, 1);
					lx = lastIndexOfFrom(matJ, matJ[z] - 2, z - 2, 0);

					for (int a = l; a > l - b2; a--) {
						if (centJ[a] == 0) {
							l = a;
							winner = true;
							break;
						}
					}

					for (int a = lx; a > lx - b3; a--) {
						if (centJ[a] == 0) {
							lx = a;
							sp = true;
							break;
						}
					}

					if (winner && sp) {
						centJ[z] = 4;
						centJ[l] = 4;
						centJ[lx] = 4;
					}
				}
			}
		}

		return centJ;
	}

	// marks two consecutive middle values with 2
	private int[] markGapPairs(int[] matJ, int[] centJ)
	{
		int l = 0;
		int b2 = 0;
		boolean winner = false;

		// Only values below 30 whose last digit is 1 to 7 start a pair with v+1, e.g. unmarked 14
		// and 15 both become 2; pairs starting at digit 0 are left to markEdgeBlocks.
		for (int z = 0; z < matJ.length - 1; z++) {
			if ((centJ[z] == 0) && (matJ[z] < 3 * 10)
					&& (matJ[z] % 10 > 0) && (matJ[z] % 10 < 8)) {
				winner = false;

				if ((b2 = countMatches(matJ, matJ[z] + 1, z, matJ.length - 1)) >= 1) {
					l = indexOfFrom(matJ, matJ[z] + 1, z, matJ.length - 1);

					for (int a = l; a < l + b2; a++) {
						if (centJ[a] == 0) {
							l = a;
							winner = true;
							break;
						}
					}

					if (winner) {
						centJ[z] = 2;
						centJ[l] = 2;
					}
				}
			}
		}

		return centJ;
	}

	// marks edge pairs and pairs with one value missing in between with 1
	private int[] markEdgeBlocks(int[] matJ, int[] centJ)
	{
		int l = 0;
		int b2 = 0;
		boolean winner = false;

		for (int z = 0; z < matJ.length - 1; z++) {
			if (centJ[z] == 0) {
				// Digit 0 or 7 first looks for v+1. Only digit 0 falls back to v+2, and only when
				// no copy of v+1 exists at all; if copies exist but all are marked, the tile is
				// skipped.
				if (((matJ[z] < 3 * 10) && (matJ[z] % 10 == 0)) || (matJ[z] % 10 == 7)) {
					winner = false;

					if ((b2 = countMatches(matJ, matJ[z] + 1, z, matJ.length - 1)) >= 1) {
						l = indexOfFrom(matJ, matJ[z] + 1, z, matJ.length - 1);

						for (int a = l; a < l + b2; a++) {
							if (centJ[a] == 0) {
								l = a;
								winner = true;
								break;
							}
						}

						if (!winner) {
							continue;
						}
					} else {
						if (matJ[z] % 10 != 0
								|| (b2 = countMatches(matJ, matJ[z] + 2, z, matJ.length - 1)) < 1) {
							continue;
						}

						l = indexOfFrom(matJ, matJ[z] + 2, z, matJ.length - 1);

						for (int a = l; a < l + b2; a++) {
							if (centJ[a] == 0) {
								l = a;
								winner = true;
								break;
							}
						}

						if (!winner) {
							continue;
						}
					}
				} else {
					// Other values below 30 with last digit 1 to 6 pair only with v+2, e.g. 23 and
					// 25 both become 1.
					if (matJ[z] >= 3 * 10 || matJ[z] % 10 >= 7) {
						continue;
					}

					winner = false;

					if ((b2 = countMatches(matJ, matJ[z] + 2, z, matJ.length - 1)) < 1) {
						continue;
					}

					l = indexOfFrom(matJ, matJ[z] + 2, z, matJ.length - 1);

					for (int a = l; a < l + b2; a++) {
						if (centJ[a] == 0) {
							l = a;
							winner = true;
							break;
						}
					}

					if (!winner) {
						continue;
					}
				}

				// Every branch that reaches this line has found an unmarked partner at index l.
				centJ[z] = 1;
				centJ[l] = 1;
			}
		}

		return centJ;
	}

	private static int indexOfFrom(int[] a, int e, int s, int f) {
		// Bounds s and f are inclusive; the result is -1 when e does not occur.
		int l = -1;
		for (int x = s; x <= f; x++)
			if (a[x] == e) {
				l = x;
				break;
			}
		return l;
	}

	private static int countMatches(int[] a, int e, int s, int f) {
		int l = 0; // ocurrencias
		for (int x = s; x <= f; x++)
			if (a[x] == e)
				l++;
		return l;
	}

	private static int lastIndexOfFrom(int[] a, int e, int s, int f) {
		int l = -1;
		// Scans downward from s to f inclusive; the result is -1 when e does not occur.
		for (int x = s; x >= f; x--)
			if (a[x] == e) {
				l = x;
				break;
			}
		return l;
	}

	private static int countMatchesReverse(int[] a, int e, int s, int f) {
		int l = 0; // ocurrencias
		for (int x = s; x >= f; x--)
			if (a[x] == e)
				l++;
		return l;
	}

	private static int[] sortRange(int[] a, int s, int l) {
		// Exchange sort of a[s..l], both ends inclusive, into ascending order in place; the
		// returned array is a itself.
		for (int i = s; i < l; i++)
			for (int j = i + 1; j < l + 1; j++)
				if (a[i] > a[j]) {
					int temp = a[i];
					a[i] = a[j];
					a[j] = temp;
				}
		return a;
	}

	private static int[] sortByWeight(int[] a, int[] w) {
		// Sorts w into descending order in place and swaps a in step, so each value keeps its
		// mark; both arrays are changed.
		for (int i = a.length - 2; i >= 0; i--)
			for (int j = a.length - 1; j >= i + 1; j--)
				if (w[i] < w[j]) {
					int temp = w[i];
					w[i] = w[j];
					w[j] = temp;
					temp = a[i];
					a[i] = a[j];
					a[j] = temp; // aplicar a auxiliar
				}
		return a;
	}

	private int countUsefulDraws(int activePile) {
		int[] match = new int[15];
		int index = 0;
		int occurr = 0;
		int[] first = new int[43];
		int index2 = 0;

		// candidate draws: values equal or next to a tile in the hand
		for (int r = 0; r < 37; r++) {
			// Values whose last digit is 9 are never candidates. Row 16 is left out of the search
			// because each trial overwrites it.
			if (r % 10 < 9) {
				for (int c = columnSizes[activePile]; c < 16; c++) {
					if (grid[c][activePile] + 1 == r || grid[c][activePile] == r
							|| grid[c][activePile] - 1 == r) {
						first[index2] = r;
						index2++;
						// The break records each value once, even if several tiles are next to it.
						break;
					}
				}
			}
		}

		int[] firstColSorted = new int[17];
		for (int c = 0; c < 17; c++)
			firstColSorted[c] = grid[c][activePile];

		// The column is restored before each trial, so every candidate is tested against the same
		// rows 0..15 with itself in row 16; a true result from SEARCH_SOLUTION counts it as
		// winning.
		for (int r = 0; r < index2; r++) {
			for (int c = 0; c < 17; c++)
				grid[c][activePile] = firstColSorted[c]; // copiar fila
			grid[16][activePile] = first[r];
			if (SEARCH_SOLUTION(activePile, columnSizes[activePile], false)) {
				match[index] = first[r];
				index++;
			}
		}

		for (int c = 0; c < 17; c++)
			grid[c][activePile] = firstColSorted[c];

		// Winning values are recorded for currentSlot only once, while its count in entry 0 is
		// still 0.
		if (isHintShown && cardTable[currentSlot][0] == 0)
			for (int r = 0; r < index; r++) {
				cardTable[currentSlot][r + 1] = match[r];
				cardTable[currentSlot][0]++;
			}

		// copies of each winning tile not yet seen
		for (int r = 0; r < index; r++) {
			// Each value has four copies, minus those in the discard pile and in the saved column.
			// Example: a single winning value with one discarded copy and two held copies gives 1.
			occurr = occurr
					+ 4
					- countMatches(discardPile, match[r], 1, discardPile[0])
					- countMatches(firstColSorted, match[r], 0, 16);
		}
		return occurr;
	}

	// tries each tile of the first hand in turn as the discard
	private void scanFirstColumn() {
		int[] variableAssignments = new int[17];
		for (int c = 0; c < 17; c++)
			variableAssignments[c] = grid[c][0];
		for (int r = columnSizes[0]; r < 17; r++) {
			for (int c = 0; c < 17; c++)
				grid[c][0] = variableAssignments[c];
			// Row r takes row 16's tile, as if r were given up. The rows are re-sorted by
			// sortColumn, and countUsefulDraws then fills cardTable under the given-up value when
			// hints are on; its count is unused here.
			currentSlot = grid[r][0];
			grid[r][0] = grid[16][0];
			sortColumn(0, columnSizes[0], 15);
			countUsefulDraws(0);
		}
		// The column is left as it was found.
		for (int c = 0; c < 17; c++)
			grid[c][0] = variableAssignments[c];
	}
}
