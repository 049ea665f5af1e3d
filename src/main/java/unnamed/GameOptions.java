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
        this.startHealth = score0;
        this.startEnergy = score1;
        this.startAmmo = score2;
        this.startScore = score3;
        this.stage = dealer;
        this.lives = handInRound;
        this.power = roundWind;
        this.speedBonus = dealerRepeats;
        this.shield = handsWon;
        this.bombs = playerWins;
        this.level = playerSelfDrawWins;
        this.rank = bestMultiplier;
        this.timer = playerDealIns;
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
        startHealth = in.readShort();
        startEnergy = in.readShort();
        startAmmo = in.readShort();
        startScore = in.readShort();
        stage = in.readShort();
        lives = in.readShort();
        power = in.readShort();
        speedBonus = in.readShort();
        shield = in.readShort();
        bombs = in.readShort();
        level = in.readShort();
        rank = in.readShort();
        timer = in.readShort();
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
                Progress.tableA[i][j] = in.readShort();
            }
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                Progress.tableB[i][j] = in.readShort();
            }
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 6; j++) {
                Progress.characterFrames[i][j] = in.readByte();
            }
        for (int i = 0; i < 3; i++) {
            Progress.bonusCounts[i] = in.readShort();
        }
        Progress.defaultRank = in.readShort();
        Progress.count2 = in.readShort();
        Progress.boardSize = in.readShort();
        Progress.activeTeam = in.readShort();
        // Only these eight values reach Task.playerState; shield and the fields after it stay in
        // this object.
        Task.playerState.startHealth = startHealth;
        Task.playerState.startEnergy = startEnergy;
        Task.playerState.startAmmo = startAmmo;
        Task.playerState.startScore = startScore;
        Task.playerState.stage = stage;
        Task.playerState.lives = lives;
        Task.playerState.power = power;
        Task.playerState.speedBonus = speedBonus;
    }

    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        // The write order must mirror readState exactly; reordering either side shifts every later
        // value.
        out.writeShort(startHealth);
        out.writeShort(startEnergy);
        out.writeShort(startAmmo);
        out.writeShort(startScore);
        out.writeShort(stage);
        out.writeShort(lives);
        out.writeShort(power);
        out.writeShort(speedBonus);
        out.writeShort(shield);
        out.writeShort(bombs);
        out.writeShort(level);
        out.writeShort(rank);
        out.writeShort(timer);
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
                out.writeShort(Progress.tableA[i][j]);
            }
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                out.writeShort(Progress.tableB[i][j]);
            }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 6; j++) {
                // Columns 1 and 2 of each characterFrames row are saved as 0, so after a reload
                // those entries are 0 whatever they held.
                out.writeByte((j == 1 || j == 2) ? 0 : Progress.characterFrames[i][j]);
            }
        }
        for (int i = 0; i < 3; i++) {
            out.writeShort(Progress.bonusCounts[i]);
        }
        out.writeShort(Progress.defaultRank);
        out.writeShort(Progress.count2);
        out.writeShort(Progress.boardSize);
        out.writeShort(Progress.activeTeam);
    }

    public int stage;
    public int lives;
    public int power;
    public int speedBonus;
    public int shield;
    public int bombs;
    public int level;
    public int rank;
    public int timer;
    public int difficulty;
    /**
     * mode starts at 1, unlike the other counters, matching the default entry.
     */
    public int mode = 1;
    public int[] weights = {0, 0, 0};
    public int[] bonuses = {0, 0, 0};
    public int startHealth = 10000;
    public int startEnergy = 10000;
    public int startAmmo = 10000;
    public int startScore = 10000;
    /**
     * Counters Progress keeps during a match; they are not part of the saved layout.
     */
    public int roundsPlayed;
    public int drawRounds;
    public int counter;
}
