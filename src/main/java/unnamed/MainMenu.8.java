/*
 * Decides moves for the computer seats from per-seat tile hands kept in slots, with one column per
 * seat. columnStart[seat] splits each column: positions below it hold groups of three, and
 * positions from it to 16 are free tiles. findMatches, hasMatch and shouldClaimDiscard test the
 * current hand or the last discard. canFormSets recursively splits the free tiles into groups and
 * one pair, reordering slots and recording groups in Temp, so canCompleteSet snapshots and
 * restores the column around it. chooseDiscard sorts a copy of the free tiles and labels them with
 * the mark helpers under four orders. It keeps the order with the highest label total and takes
 * the position of the last merged value, which may be replaced by one listed in a flagged seat's
 * boardGrid row.
 */
package unnamed;

public final class MainMenu extends GameBase {

public static String[] labels;
private int level = 2;
private int[] cellData = new int[145];
private int remaining;
/**
 * Indexed [position][seat], with 17 positions for each of the four seats.
 */
private int[][] slots = new int[17][4];
public static int[][] statusTable = new int[9][4];
/**
 * Written by canFormSets with the values of each group it finds; the pair always goes to indices
 * 15 and 16.
 */
private int[] Temp = new int[17];
/**
 * Index 0 holds a count, and that index names the latest entry, read by shouldClaimDiscard as the
 * discarded tile.
 */
private int[] cellOwners = new int[90];
private int[] columnStart = new int[4];
private boolean canHu;
private int phase;
private int column2;
private int column;
private int turn;
private int seat;
private int[] claimBuffer = new int[5];
/**
 * matches[0] is the number of hits and matches[1..] hold their tile values; findMatches resets
 * only the count.
 */
private int[] matches = new int[6];
private int[][] boardGrid;
private int boardRows;
private int boardCols;
private int cursorX;
private int cursorY;
/**
 * Per-seat flag rows: chooseDiscard sets columns 1 and 2 from the hand shape and reads column 3,
 * and shouldClaimDiscard reads columns 2 and 4.
 */
public static int[][] seatTable = { { 0, 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 }, { 3, 0, 0, 0, 0, 0 } };
private int[] flags2;
private boolean autoPlay;
public static int sharedValue = 0;

/**
 * Lists in matches every value of the current seat that passes either the free-tile test or the
 * fixed-group test, and returns whether any did.
 */
private boolean findMatches() {
	if ( remaining == 0 )
		return false;
	boolean hasMatches;
	hasMatches = false;
	matches[0] = 0;
	// A free value is recorded when countMatches over positions i..16 gives 4; starting positions
	// stop at 14.
	for ( int i = columnStart[turn]; i <= 14; i++ ) {
		if ( countMatches( turn, slots[i][turn], i, 16 ) == 4 ) {
			hasMatches = true;
			matches[0]++;
			matches[matches[0]] = slots[i][turn];
		}
	}
	// Fixed groups begin at multiples of three; a group of three equal values qualifies when
	// countMatches finds exactly one over the free range.
	for ( int i = 0; i < columnStart[turn]; i += 3 ) {
		if ( slots[i][turn] == slots[i + 1][turn] && slots[i][turn] == slots[i + 2][turn] && countMatches( turn, slots[i][turn], columnStart[turn], 16 ) == 1 ) {
			hasMatches = true;
			matches[0]++;
			matches[matches[0]] = slots[i][turn];
		}
	}
	return hasMatches;
}


/**
 * Runs the same two tests as findMatches but stops at the first hit and records nothing; its
 * free-tile test always counts over columnStart..16.
 */
private boolean hasMatch() {
	if (remaining == 0) return false;
	for (int i = columnStart[turn]; i <= 14; i++)
		if (countMatches(turn, slots[i][turn], columnStart[turn], 16) == 4) return true;
	for (int i = 0; i < columnStart[turn]; i += 3)
		if (slots[i][turn] == slots[i + 1][turn] && slots[i][turn] == slots[i + 2][turn]
				&& countMatches(turn, slots[i][turn], columnStart[turn], 16) == 1)
			return true;
	return false;
}

/**
 * canFormSets swaps tiles inside the column while it searches, so all 17 positions are copied
 * first and written back afterwards; only Temp keeps the result.
 */
private boolean canCompleteSet() {
	int[] savedSlots;
	boolean result;
	savedSlots = new int[17];
	for (int i = 0; i <= 16; i++)
		savedSlots[i] = slots[i][turn];
	result = canFormSets(turn, columnStart[turn], false);
	for (int i = 0; i <= 16; i++)
		slots[i][turn] = savedSlots[i];
	return result;
}

private boolean shouldClaimDiscard() {
		int a, b, c, d, e;
		int tempDiscard;
		int thisTurn;
		// Values of 30 or more never take part in runs, so such a discard is refused at once.
		if (( tempDiscard = cellOwners[cellOwners[0]]) >= 30) {
			return false;
		}
		// The next seat wraps from 3 back to 0.
		thisTurn = turn >= 3 ? 0 : turn + 1;
		c = d = e = a = b = 0;
		// Position 16 is left out of this scan.
		for (int i = columnStart[thisTurn]; i < 16; i++) {
			// c, d, e and a record holding the discard minus 2, minus 1, plus 1 and plus 2; the
			// rank tests keep partners inside the same ten, e.g. a discard of 21 cannot use 19.
			if (tempDiscard % 10 > 1 && tempDiscard - slots[i][thisTurn] == 2) c = 1;
			if (tempDiscard % 10 > 0 && tempDiscard - slots[i][thisTurn] == 1) d = 1;
			if (tempDiscard % 10 < 8 && slots[i][thisTurn] - tempDiscard == 1) e = 1;
			if (tempDiscard % 10 < 7 && slots[i][thisTurn] - tempDiscard == 2) a = 1;
			if (tempDiscard == slots[i][thisTurn]) b = 1;
		}
		// the discard completes a run with two tiles of the next seat
		if ((c & d) != 0 || (d & e) != 0 || (e & a) != 0) {
			// When the discarding seat is 3, the next seat is 0; without autoPlay it sets level 8
			// and canHu instead of a claim.
			if (turn == 3) {
				if ( autoPlay )
						return false;
				else {
					level = 8;
					canHu = true;
					return true;
				}
			}
			// A claim through this path needs the next seat to hold no equal tile, and is blocked
			// by its seatTable or flags2 entries.
			if (b == 0) {
				if (turn != 3 && seatTable[(turn + 1) % 4][2] == 1 && seatTable[(turn + 1) % 4][4] == 1)
					return false;
				if (flags2[(turn + 1) % 4] == 1) return false;
				// phase 4 and seat hand the claim to the next seat.
				phase = 4;
				seat = turn + 1;
				return true;
			}
		}
		return false;
	}


/**
 * Returns true with column set to the first seat whose statusTable row-0 entry is 7, provided
 * statusTable[0][0] is 1; returns false when no seat holds 7.
 */
private boolean checkFinalPosition() {
	for ( int i = 0; i < 4; i++ ) {
		if ( statusTable[0][i] == 7 ) {
			while ( true ) {
				if ( statusTable[0][0] == 1 ) {
					column = i;
					column2 = 0;
					return true;
				}
				i++;
			}
		}
	}
	return false;
}
/**
 * Sums countMatches for -10 and -11 over every seat's fixed positions 0..columnStart-1 and reports
 * whether the total reaches 4.
 */
private boolean isReady() {
	int fourCount = 0;
	for ( int i = 0; i < 4; i++ ) {
		fourCount += countMatches( i, -10, 0, columnStart[i] );
		fourCount += countMatches( i, -11, 0, columnStart[i] );
	}
	if ( fourCount >= 4 )
		return true;
	return false;
}
/**
 * Tries to split positions tempColumn..16 of one seat into groups of three plus one pair; recurse
 * is true once the pair has been taken. The statusTable values 8 and 7 and a -10/-11 total of 4
 * succeed at once. Otherwise it tries a pair (only before recurse), then three equal tiles, then a
 * run, recursing on the rest.
 */
private boolean canFormSets( int tempPlayer, int tempColumn, boolean recurse ) {
	int a, b;
	if (statusTable[0][tempPlayer] == 8) return true;
	if (statusTable[0][tempPlayer] == 7 && (statusTable[0][0] == 1 || statusTable[0][1] == 1 || statusTable[0][2] == 1 || statusTable[0][3] == 1)) return true;
	if (countMatches(tempPlayer, -10, 0, columnStart[tempPlayer]) + countMatches(tempPlayer, -11, 0, columnStart[tempPlayer]) == 4) return true;
	advance( tempPlayer, tempColumn );
	// tempColumn + 2 == 17 means the pair is the last two tiles, so nothing is left to group.
	if ( !recurse && slots[tempColumn][tempPlayer] == slots[tempColumn + 1][tempPlayer] && ( tempColumn + 2 == 17 || canFormSets( tempPlayer, tempColumn + 2, true ) ) ) {
		Temp[15] = slots[tempColumn][tempPlayer];
		Temp[16] = slots[tempColumn][tempPlayer];
		return true;
	}
	// tempColumn < 15 keeps tempColumn + 2 inside the 17 positions.
	if ( tempColumn < 15 && slots[tempColumn][tempPlayer] == slots[tempColumn + 1][tempPlayer] && slots[tempColumn][tempPlayer] == slots[tempColumn + 2][tempPlayer] ) { 
		if ( tempColumn == 14 ) {
			Temp[14] = slots[tempColumn][tempPlayer];
			Temp[13] = slots[tempColumn][tempPlayer];
			Temp[12] = slots[tempColumn][tempPlayer];
			return true;
		}
		if ( canFormSets( tempPlayer, tempColumn + 3, recurse ) ) {
			// After the pair is taken, groups are written two places earlier, so with columnStart
			// 5 and the pair at 5..6, a group at 7..9 lands in Temp 5..7.
			if ( recurse ) {
				Temp[tempColumn - 2] = slots[tempColumn][tempPlayer];
				Temp[tempColumn - 1] = slots[tempColumn][tempPlayer];
				Temp[tempColumn] = slots[tempColumn][tempPlayer];
			}
			else {
				Temp[tempColumn] = slots[tempColumn][tempPlayer];
				Temp[tempColumn + 1] = slots[tempColumn][tempPlayer];
				Temp[tempColumn + 2] = slots[tempColumn][tempPlayer];
			}
			return true;
		}
	}
	// Runs start only from values below 30.
	if ( slots[tempColumn][tempPlayer] < 30 ) {
		a = findIndex(tempPlayer, slots[tempColumn][tempPlayer] + 1, tempColumn + 1, 16);
		b = findIndex(tempPlayer, slots[tempColumn][tempPlayer] + 2, tempColumn + 1, 16);
		if ( a != -1 && b != -1 ) {
			if ( tempColumn == 14 ) {
				Temp[12] = slots[tempColumn][tempPlayer];
				Temp[13] = slots[tempColumn][tempPlayer] + 1;
				Temp[14] = slots[tempColumn][tempPlayer] + 2;
				return true;
			} 
			// The run partners are swapped into tempColumn+1 and +2 so the recursion continues on
			// a contiguous remainder; e.g. 13 at tempColumn pulls 14 and 15 forward and their old
			// occupants move to a and b. These swaps stay in place if the branch fails.
			slots[a][tempPlayer] = slots[tempColumn + 1][tempPlayer];
			slots[tempColumn + 1][tempPlayer] = slots[tempColumn][tempPlayer] + 1;
			slots[b][tempPlayer] = slots[tempColumn + 2][tempPlayer];
			slots[tempColumn + 2][tempPlayer] = slots[tempColumn][tempPlayer] + 2;
			if ( canFormSets( tempPlayer, tempColumn + 3, recurse ) ) {
				if ( recurse ) {
					Temp[tempColumn - 2] = slots[tempColumn][tempPlayer];
					Temp[tempColumn - 1] = slots[tempColumn][tempPlayer] + 1;
					Temp[tempColumn] = slots[tempColumn][tempPlayer] + 2;
				}
				else {
					Temp[tempColumn] = slots[tempColumn][tempPlayer];
					Temp[tempColumn + 1] = slots[tempColumn][tempPlayer] + 1;
					Temp[tempColumn + 2] = slots[tempColumn][tempPlayer] + 2;
				}
				return true;
			}
		}
	}
	return false;
}

/**
 * Returns the slot position of the tile seat tempPlayer should discard, and sets seatTable columns
 * 1 and 2 from the shape of its hand.
 */
private int chooseDiscard(int tempPlayer) {

	int a, b, c, d;
	int activeCards;
	int[] tempValues;
	int[] tempTypesA;
	int[] tempTypesB;
	int[] tempTypesC;
	int[] tempTypesD;
	int[] tempTypesE;
	int[] sortedCopy;
	int[] tempValuesB;
	int bTotal, cTotal, dTotal, eTotal;
	int bestScore;
	int tempIndex, typeSelected, markedCount;
	boolean hasBT, hasWP;
	int[] marked;
	int[] markedTiles;
	// Number of free tiles; e.g. columnStart 6 gives 11.
	activeCards = 17 - columnStart[tempPlayer];
	tempTypesB = new int[activeCards];
	tempValues = new int[activeCards];
	tempTypesC = new int[activeCards];
	tempTypesA = new int[activeCards];
	sortedCopy = new int[activeCards];
	bTotal = 0;
	cTotal = 0;
	for (int i = columnStart[tempPlayer]; i <= 16; i++)
		tempValues[i - columnStart[tempPlayer]] = slots[i][tempPlayer];
	tempValues = sortRange(tempValues, 0, activeCards - 1);
	for (int i = columnStart[tempPlayer]; i <= 16; i++)
		tempTypesA[i - columnStart[tempPlayer]] = tempValues[i - columnStart[tempPlayer]];
	for (int i = columnStart[tempPlayer]; i <= 16; i++)
		sortedCopy[i - columnStart[tempPlayer]] = tempValues[i - columnStart[tempPlayer]];
	// score each order of marking runs and sets, keep the best one
	markSequences(tempValues, tempTypesB);
	markSets(tempValues, tempTypesB);
	// Label totals score each order; strict comparisons let an earlier order win ties.
	for (int i = 0; i < activeCards; i++)
		bTotal = bTotal + tempTypesB[i];
	typeSelected = 0;
	markSets( tempTypesA, tempTypesC );
	markSequences( tempTypesA, tempTypesC );
	for ( int i = 0; i < activeCards; i++ )
		cTotal += tempTypesC[i];
	if ( cTotal > bTotal ) {
		bTotal = cTotal;
		typeSelected = 1;
	}
	dTotal = 0;
	tempTypesD = new int[activeCards];
	for (int i = columnStart[tempPlayer]; i <= 16; i++)
		tempTypesA[i - columnStart[tempPlayer]] = sortedCopy[i - columnStart[tempPlayer]];
	markReverseSequences( tempTypesA, tempTypesD );
	markSets( tempTypesA, tempTypesD );
	for ( int i = 0; i < activeCards; i++ )
		dTotal += tempTypesD[i];
	if ( dTotal > bTotal ) {
		bTotal = dTotal;
		typeSelected = 2;
	}
	eTotal = 0;
	tempTypesE = new int[activeCards];
	for (int i = columnStart[tempPlayer]; i <= 16; i++)
		tempTypesA[i - columnStart[tempPlayer]] = sortedCopy[i - columnStart[tempPlayer]];
	markSets( tempTypesA, tempTypesE );
	markReverseSequences( tempTypesA, tempTypesE );
	for ( int i = 0; i < activeCards; i++ )
		eTotal += tempTypesE[i];
	if ( eTotal > bTotal )
		typeSelected = 3;
	// Order 0's labels are already in tempTypesB; other winners are relabelled on a fresh array
	// from the sorted copy.
	if ( typeSelected != 0 ) {
		tempTypesB = new int[activeCards];
		for ( int i = columnStart[tempPlayer]; i <= 16; i++ )
			tempValues[i - columnStart[tempPlayer]] = sortedCopy[i - columnStart[tempPlayer]];
		switch ( typeSelected ) {
			case 0:
				markSequences( tempValues, tempTypesB );
				markSets( tempValues, tempTypesB );
				break;
			case 1:
				markSets( tempValues, tempTypesB );
				markSequences( tempValues, tempTypesB );
				break;
			case 2:
				markReverseSequences( tempValues, tempTypesB );
				markSets( tempValues, tempTypesB );
				break;
			case 3:
				markSets( tempValues, tempTypesB );
				markReverseSequences( tempValues, tempTypesB );
				break;
			default:
				break;
		}
	}
	// Tiles still unlabelled then get label 2 for adjacent values and label 1 for gapped or edge
	// pairs.
	markPairSequences( tempValues, tempTypesB );
	markSingles( tempValues, tempTypesB );
	// count the tiles left unmarked (a), gapped pairs (b), adjacent pairs (c) and equal pairs (d)
	a = 0;
	b = 0;
	c = 0;
	d = 0;
	for (int i = 0; i < activeCards; i++)
		switch (tempTypesB[i]) {
			case 0:
				a++;
				break;
			case 1:
				b++;
				break;
			case 2:
				c++;
				break;
			case 3:
				d++;
				break;
		}
	// Only at most 8 tiles outside full groups are judged; e.g. a total of 5 with two equal-pair
	// tiles and two adjacent tiles sets flag 1.
	if (a + b + c + d <= 8) {
		if (a + b + c + d == 2) {
			seatTable[tempPlayer][1] = 1;
		} else if (a + b + c + d == 5) {
			if (d == 4) {
				seatTable[tempPlayer][1] = 1;
			} else if ((d == 2) && (c >= 2)) {
				seatTable[tempPlayer][1] = 1;
			} else if ((d == 2) && (b >= 2)) {
				seatTable[tempPlayer][1] = 1;
			} else if ((d == 2) || (b + c >= 2)) {
				seatTable[tempPlayer][2] = 1;
			}
		} else if (a + b + c + d == 8) {
			if (d == 6 || (d == 4 && c >= 2) || (d == 4 && b >= 2) || (d == 2 && (c + b >= 4))) {
				seatTable[tempPlayer][2] = 1;
			}
		}
	}
	tempValuesB = mergeArrays(tempValues, tempTypesB);

	// bestScore is a slot position, not a score: the position findIndex reports for the last
	// merged value.
	bestScore = findIndex(tempPlayer, tempValuesB[activeCards - 1], columnStart[tempPlayer], 16);
	hasBT = true;
	// Column 3 of this seat, together with column 1 of any other seat, switches to the marked-tile
	// path.
	if (seatTable[tempPlayer][3] == 1) {
		for (int i = 0; i <= 3; i++) {
			if (i == tempPlayer) continue;
			if (seatTable[i][1] == 1) {
				hasBT = false;
				break;
			}
		}
	}
	if (hasBT)
		return bestScore;
	else {
		// Sized 37 so tile values up to 36 can index it; each flagged seat's boardGrid row is read
		// to its own length field.
		marked = new int[37];
		markedCount = 0;
		for (int i = 0; i <= 3; i++) {
			if (i == tempPlayer) continue;
			if (seatTable[i][1] == 1) {
				switch (i) {
					case 0:
						for (int check = 0; check < boardRows; check++) {
							marked[boardGrid[i][check]] = 1;
							markedCount++;
						}
						break;
					case 1:
						for (int check = 0; check < boardCols; check++) {
							marked[boardGrid[i][check]] = 1;
							markedCount++;
						}
						break;
					case 2:
						for (int check = 0; check < cursorX; check++) {
							marked[boardGrid[i][check]] = 1;
							markedCount++;
						}
						break;
					case 3:
						for (int check = 0; check < cursorY; check++) {
							marked[boardGrid[i][check]] = 1;
							markedCount++;
						}
						break;
					default:
						break;
				}
			}
		}
		markedTiles = new int[markedCount];
		tempIndex = 0;
		for (int i = 0; i < 37; i++) {
			if (marked[i] == 1) {
				markedTiles[tempIndex] = i;
				tempIndex++;
			}
		}
		// When the default tile is not among the marked values, the merged array is walked from
		// its end and the first marked value's position is returned; otherwise bestScore stands.
		hasWP = true;
		for (int i = 0; i < tempIndex; i++) {
			if (markedTiles[i] == slots[bestScore][tempPlayer]) {
				hasWP = false;
				break;
			}
		}
		if (hasWP) {
			hasBT = true;
			for (int i = activeCards - 1; i >= 0; i--) {
				for (int o = 0; o < tempIndex; o++) {
					if (markedTiles[o] == tempValuesB[i]) {
						hasBT = false;
						break;
					}
				}
				if (!hasBT) return findIndex(tempPlayer, tempValuesB[i], columnStart[tempPlayer], 16);
			}
		}
	}
	return bestScore;
}

/**
 * Expects a sorted hand: three equal unlabelled neighbours get 6 for values of 30 or more and 5
 * otherwise, and two get 3; e.g. [4,4,4,7,7] becomes 5,5,5,3,3.
 */
private static int[] markSets( int[] tempHand, int[] tempBattery ) {
	for ( int i = 0; i < tempHand.length; i++ ) {
		if ( i <= tempHand.length - 3 && tempBattery[i] == 0 && tempBattery[i + 1] == 0 && tempBattery[i + 2] == 0
		&& tempHand[i] == tempHand[i + 1] && tempHand[i] == tempHand[i + 2] ) {
			if ( tempHand[i] >= 30 ) {
				tempBattery[i] = 6;
				tempBattery[i + 1] = 6;
				tempBattery[i + 2] = 6;
			}
			else {
				tempBattery[i] = 5;
				tempBattery[i + 1] = 5;
				tempBattery[i + 2] = 5;
			}
		}
		else if ( i <= tempHand.length - 2  && tempBattery[i] == 0 && tempBattery[i + 1] == 0 && tempHand[i] == tempHand[i + 1] ) {
			tempBattery[i] = 3;
			tempBattery[i + 1] = 3;
		}
	}
	return tempBattery;
}
/**
 * Labels runs with 4, scanning upward; sorting keeps copies of value+1 and value+2 contiguous, so
 * the first unlabelled copy is found by walking a or b steps from indexOf. E.g. [3,4,4,5] labels
 * positions 0, 1 and 3.
 */
private int[] markSequences( int[] tempHand, int[] tempBattery ) {
	boolean failedA, failedB;
	int a, b, c, d;
	a = b = c = d = 0;
	for ( int i = 0; i < tempHand.length - 2; i++ ) {
		if ( tempBattery[i] == 0 && tempHand[i] < 30 ) {
			failedA = failedB = true;
			a = countOf( tempHand, tempHand[i] + 1, i, tempHand.length - 2 );
			b = countOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 );
			if ( a >= 1 && b >= 1 ) {
				c = indexOf( tempHand, tempHand[i] + 1, i, tempHand.length - 2 );
				d = indexOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 );
				for ( int o = c; o < c + a; o++ ) {
					if ( tempBattery[o] == 0 ) {
						c = o;
						failedA = false;
						break;
					}
				}
				for ( int o = d; o < d + b; o++ ) {
					if ( tempBattery[o] == 0 ) {
						d = o;
						failedB = false;
						break;
					}
				}
				if ( ! ( failedA || failedB ) ) {
					tempBattery[i] = 4;
					tempBattery[c] = 4;
					tempBattery[d] = 4;
				}
			}
		}
	}
	return tempBattery;
}

private int[] markReverseSequences( int[] tempHand, int[] tempBattery ) {
	boolean failedA, failedB;
	int a, b, c, d;
	a = b = c = d = 0;
	// Mirrors markSequences from the top; i > 1 leaves room for two lower partners.
	for ( int i = tempHand.length - 1; i > 1; i-- ) {
		if ( tempBattery[i] == 0 && tempHand[i] < 30 ) {
			failedA = true;
			failedB = true;
			a = countOfReverse( tempHand, tempHand[i] - 1, i - 1, 1 ); 
			b = countOfReverse( tempHand, tempHand[i] - 2, i - 2, 0 );
			if ( a >= 1 && b >= 1 ) {
				c = lastIndexOf( tempHand, tempHand[i] - 1, i - 1, 1 );
				d = lastIndexOf( tempHand, tempHand[i] - 2, i - 2, 0 );
				for ( int o = c; o > c - a; o-- ) {
					if ( tempBattery[o] == 0 ) {
						c = o;
						failedA = false;
						break;
					}
				}
				for ( int o = d; o > d - b; o-- ) {
					if ( tempBattery[o] == 0 ) {
						d = o;
						failedB = false;
						break;
					}
				}
				if ( ! ( failedA || failedB ) ) {
					tempBattery[i] = 4;
					tempBattery[c] = 4;
					tempBattery[d] = 4;
				}
			}
		}
	}
	return tempBattery;
}

private int[] markPairSequences( int[] tempHand, int[] tempBattery ) {
	boolean failed;
	int a, c;
	a = c = 0;
	for ( int i = 0; i < tempHand.length - 1; i++ ) {
		// Only ranks 1 to 7 of values below 30 pair with value+1, which gets label 2.
		if ( tempBattery[i] == 0 && tempHand[i] < 30 && tempHand[i] % 10 > 0 && tempHand[i] % 10 < 8 ) {
			failed = true;
			if ( ( a = countOf( tempHand, tempHand[i] + 1, i, tempHand.length - 1 ) ) >= 1 ) {
				c = indexOf( tempHand, tempHand[i] + 1, i, tempHand.length - 1 );
				for ( int o = c; o < c + a; o++ ) {
					if ( tempBattery[o] == 0 ) {
						c = o;
						failed = false;
						break;
					}
				}
				if ( ! failed ) {
					tempBattery[i] = 2;
					tempBattery[c] = 2;
				}
			}					
		}
	}
	return tempBattery;
}

private int[] markSingles( int[] tempHand, int[] tempBattery ) {
	boolean failed;
	int a, b, c;
	a = b = c = 0;
	for ( int i = 0; i < tempHand.length - 1; i++ ) {
		if ( tempBattery[i] == 0 ) {
			failed = true;
			// Rank 0 (below 30) or rank 7 pairs with value+1, and rank 0 may instead pair with
			// value+2; other values below 30 with rank under 7 pair with value+2. Both tiles get
			// label 1, and the last position never starts a pair.
			if ( ( tempHand[i] < 30 && tempHand[i] % 10 == 0 ) || tempHand[i] % 10 == 7 ) {
				if ( ( a = countOf( tempHand, tempHand[i] + 1, i, tempHand.length - 1 ) ) >= 1 ) {
					c = indexOf( tempHand, tempHand[i] + 1, i, tempHand.length - 1 );
					for ( int o = c; o < c + a; o++ ) {
						if ( tempBattery[o] == 0 ) {
							c = o;
							failed = false;
							break;
						}
					}
					if ( failed ) continue;
				}
				else if ( tempHand[i] % 10 == 0 && ( ( b = countOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 ) ) >= 1 ) ) {
					c = indexOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 );
					for ( int o = c; o < c + b; o++ ) {
						if ( tempBattery[o] == 0 ) {
							c = o;
							failed = false;
							break;
						}
					}
					if ( failed ) continue;
				}
				else continue;
			}						
			else if ( tempHand[i] < 30 && tempHand[i] % 10 < 7 && ( a = countOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 ) ) >= 1 ) {
				c = indexOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 );
				for ( int o = c; o < c + a; o++ ) {
					if(tempBattery[o] == 0) {
						c = o;
						failed = false;
						break;
					}
				}
				if ( failed ) continue;
			}
			else continue;
			tempBattery[i] = 1;
			tempBattery[c] = 1;
		}
	}
	return tempBattery;
}
/**
 * Bounds are inclusive; returns -1 when absent.
 */
private static int indexOf( int[] tempArray, int tempElement, int tempFrom, int tempTo ) {
	for ( int i = tempFrom; i <= tempTo; i++ ) {
		if ( tempArray[i] == tempElement )
			return i;
	}
	return -1;
}
private static int countOf( int[] tempArray, int tempElement, int tempFrom, int tempTo ) {
	int counter;
	counter = 0;
	for ( int i = tempFrom; i <= tempTo; i++ )
		if ( tempArray[i] == tempElement )
			counter++;
	return counter;
}

/**
 * Scans downward from tempFrom to tempTo inclusive.
 */
private static int lastIndexOf( int[] tempArray, int tempElement, int tempFrom, int tempTo ) {
	for ( int i = tempFrom; i >= tempTo; i-- )
		if ( tempArray[i] == tempElement )
			return i;
	return -1;
}
private static int countOfReverse(int[] tempArray, int tempElement, int tempFrom, int tempTo) {
	int startIndex;
	startIndex = 0;
	for ( int i = tempFrom; i >= tempTo; i-- )
		if ( tempArray[i] == tempElement )
			startIndex++;
	return startIndex;
}

/**
 * Sorts a[start..end] inclusive, ascending and in place, by swapping each later smaller value
 * forward; the same array is returned.
 */
private static int[] sortRange(int[] a, int start, int end) {
	for (int i = start; i < end; i++) {
		for (int j = i + 1; j < end + 1; j++) {
			if (a[i] > a[j]) {
				int toSwap = a[i];
				a[i] = a[j];
				a[j] = toSwap;
			}
		}
	}
	return a;
}
	}
