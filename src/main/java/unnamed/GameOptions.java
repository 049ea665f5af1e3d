/*
 * Holds the state of a match (seat scores, dealer, round and hand counts) and persists it, together
 * with static Progress tables, as one fixed binary layout through the Persistable helpers.
 * readState and writeState walk the same field order. readState then copies the first eight
 * values into Task.playerState. With the default three-element arrays, readState consumes 126
 * bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameOptions extends Persistable {

    /**
     * A single default entry whose values match the field initializers below.
     */
    public static GameOptions[] defaults = {
            new GameOptions(10000, 10000, 10000, 10000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, new int[]{0, 0, 0}, new int[]{0, 0, 0})
    };

    public GameOptions(int score0, int score1, int score2, int score3, int dealer, int handInRound,
                        int roundWind, int dealerRepeats, int handsWon, int playerWins,
                        int playerSelfDrawWins, int bestMultiplier, int playerDealIns, int difficulty,
                        int mode, int[] weights, int[] bonuses) {
        this.score0 = score0;
        this.score1 = score1;
        this.score2 = score2;
        this.score3 = score3;
        this.dealer = dealer;
        this.handInRound = handInRound;
        this.roundWind = roundWind;
        this.dealerRepeats = dealerRepeats;
        this.handsWon = handsWon;
        this.playerWins = playerWins;
        this.playerSelfDrawWins = playerSelfDrawWins;
        this.bestMultiplier = bestMultiplier;
        this.playerDealIns = playerDealIns;
        this.difficulty = difficulty;
        this.mode = mode;
        // The arrays are stored by reference, so readState fills the caller's arrays in place.
        this.weights = weights;
        this.bonuses = bonuses;
    }

    @Override
    public final void readState(DataInputStream in) throws IOException {
        // Each value is one signed short, so anything outside -32768..32767 does not survive a
        // round trip, while 10000 does.
        score0 = in.readShort();
        score1 = in.readShort();
        score2 = in.readShort();
        score3 = in.readShort();
        dealer = in.readShort();
        handInRound = in.readShort();
        roundWind = in.readShort();
        dealerRepeats = in.readShort();
        handsWon = in.readShort();
        playerWins = in.readShort();
        playerSelfDrawWins = in.readShort();
        bestMultiplier = in.readShort();
        playerDealIns = in.readShort();
        // difficulty and mode take one byte each; they are the only single-byte scalars in the
        // layout.
        difficulty = in.readByte();
        mode = in.readByte();
        // Array lengths are not stored, so these arrays must be the same lengths they were when
        // written.
        for (int i = 0; i < weights.length; i++) {
            weights[i] = in.readShort();
        }
        for (int i = 0; i < bonuses.length; i++) {
            bonuses[i] = in.readShort();
        }
        // The Progress tables are static and shared, so loading overwrites them for the whole
        // game.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                Progress.upperBracket[i][j] = in.readShort();
            }
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                Progress.lowerBracket[i][j] = in.readShort();
            }
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 6; j++) {
                Progress.seatCharacters[i][j] = in.readByte();
            }
        for (int i = 0; i < 3; i++) {
            Progress.matchOptions[i] = in.readShort();
        }
        Progress.stageCode = in.readShort();
        Progress.matchesLost = in.readShort();
        Progress.teamCount = in.readShort();
        Progress.activeTeam = in.readShort();
        // Only these eight values reach Task.playerState; handsWon and the fields after it stay in
        // this object.
        Task.playerState.score0 = score0;
        Task.playerState.score1 = score1;
        Task.playerState.score2 = score2;
        Task.playerState.score3 = score3;
        Task.playerState.dealer = dealer;
        Task.playerState.handInRound = handInRound;
        Task.playerState.roundWind = roundWind;
        Task.playerState.dealerRepeats = dealerRepeats;
    }

    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        // The write order must mirror readState exactly; reordering either side shifts every later
        // value.
        out.writeShort(score0);
        out.writeShort(score1);
        out.writeShort(score2);
        out.writeShort(score3);
        out.writeShort(dealer);
        out.writeShort(handInRound);
        out.writeShort(roundWind);
        out.writeShort(dealerRepeats);
        out.writeShort(handsWon);
        out.writeShort(playerWins);
        out.writeShort(playerSelfDrawWins);
        out.writeShort(bestMultiplier);
        out.writeShort(playerDealIns);
        out.writeByte(difficulty);
        out.writeByte(mode);
        for (int i = 0; i < weights.length; i++) {
            out.writeShort(weights[i]);
        }
        for (int i = 0; i < bonuses.length; i++) {
            out.writeShort(bonuses[i]);
        }
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                out.writeShort(Progress.upperBracket[i][j]);
            }
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                out.writeShort(Progress.lowerBracket[i][j]);
            }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 6; j++) {
                // Columns 1 and 2 of each seatCharacters row are saved as 0, so after a reload
                // those entries are 0 whatever they held.
                out.writeByte((j == 1 || j == 2) ? 0 : Progress.seatCharacters[i][j]);
            }
        }
        for (int i = 0; i < 3; i++) {
            out.writeShort(Progress.matchOptions[i]);
        }
        out.writeShort(Progress.stageCode);
        out.writeShort(Progress.matchesLost);
        out.writeShort(Progress.teamCount);
        out.writeShort(Progress.activeTeam);
    }

    public int dealer;
    public int handInRound;
    public int roundWind;
    public int dealerRepeats;
    public int handsWon;
    public int playerWins;
    public int playerSelfDrawWins;
    public int bestMultiplier;
    public int playerDealIns;
    public int difficulty;
    /**
     * mode starts at 1, unlike the other counters, matching the default entry.
     */
    public int mode = 1;
    public int[] weights = {0, 0, 0};
    public int[] bonuses = {0, 0, 0};
    public int score0 = 10000;
    public int score1 = 10000;
    public int score2 = 10000;
    public int score3 = 10000;
    /**
     * Counters Progress keeps during a match; they are not part of the saved layout.
     */
    public int roundsPlayed;
    public int drawRounds;
    public int counter;
}
