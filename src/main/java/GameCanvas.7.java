import javax.microedition.lcdui.Canvas;

/*
 * Game canvas. It holds the world and level state and the logic that reacts
 * to a cell being toggled: it clears or selects paired actors, toggles actors
 * for a given cell, and blocks or unblocks the related cells for the current
 * stage.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    /*
	 * Game objects
	 * -------------------------------------------------------------------
	 */
    public KeyActionMapper player;
    /**
     * Indices are fixed per level. Level 4 code reaches index 35 and level 5 index 33, so sprites
     * must be at least 36 and 34 long, or the writes throw ArrayIndexOutOfBoundsException.
     */
    public Actor[] sprites;

	/*
     * Current world/level/stage.
     * -------------------------------------------------------------------
     */
    public int world;
    public int level;
    /**
     * world, level and stage together pick the branch in every method here. Only world 1, levels 4
     * and 5, are handled.
     */
    private int stage;

	/**
	 * Undoes selectPair for pair 23/24 in level 4 and pair 20/21 in level 5, in stage 5 only. Any
	 * other index or stage is a no-op.
	 */
	private void clearPairSelection(int which)
    {
        /*
         * Mission World 1, Level 4, Stage 5
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4 && stage == 5)
        {
            if (which == 23)
            {
                // Only the index whose shielded flag selectPair set can clear the pair. After
                // selectPair(23), clearPairSelection(24) finds 24 unshielded and changes nothing.
                if (sprites[which].shielded == true)
                {
                    sprites[which].shielded = false;

                    // The partner is the next index, so 23 pairs with 24. Its hidden flag is
                    // cleared as well, so a partner hidden elsewhere becomes visible again.
                    sprites[which + 1].collected = false;
                    sprites[which + 1].hidden = false;
                    sprites[which + 1].locked = false;

                    // The player is reset only when a selection was actually cleared, never on a
                    // no-op call.
                    player.isSpawned = false;
                }
            }
            else if (which == 24)
            {
                if (sprites[which].shielded == true)
                {
                    sprites[which].shielded = false;

                    sprites[which - 1].collected = false;
                    sprites[which - 1].hidden = false;
                    sprites[which - 1].locked = false;

                    player.isSpawned = false;
                }
            }
        }
        /*
         * Mission World 1, Level 5, Stage 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 5)
        {
            if (which == 20)
            {
                if (sprites[which].shielded == true)
                {
                    sprites[which].shielded = false;

                    sprites[which + 1].collected = false;
                    sprites[which + 1].hidden = false;
                    sprites[which + 1].locked = false;

                    player.isSpawned = false;
                }
            }
            else if (which == 21)
            {
                if (sprites[which].shielded == true)
                {
                    sprites[which].shielded = false;

                    sprites[which - 1].collected = false;
                    sprites[which - 1].hidden = false;
                    sprites[which - 1].locked = false;

                    player.isSpawned = false;
                }
            }
        }
    }

    /**
     * Marks which as shielded and its partner as collected and locked, for the same pairs and
     * stage as clearPairSelection. It does not check the current state, so repeated calls leave
     * the same flags set.
     */
    private void selectPair(int which)
    {
        /*
         * Mission World 1, Level 4, Stage 5
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4 && stage == 5)
        {
            if (which == 23)
            {
                // The partner gets collected and locked but not hidden.
                sprites[which].shielded = true;

                sprites[which + 1].collected = true;
                sprites[which + 1].locked = true;
            }
            else if (which == 24)
            {
                sprites[which].shielded = true;

                sprites[which - 1].collected = true;
                sprites[which - 1].locked = true;
            }
        }
        /*
         * Mission World 1, Level 5, Stage 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 5)
        {
            if (which == 20)
            {
                sprites[which].shielded = true;

                sprites[which + 1].collected = true;
                sprites[which + 1].locked = true;
            }
            else if (which == 21)
            {
                sprites[which].shielded = true;

                sprites[which - 1].collected = true;
                sprites[which - 1].locked = true;
            }
        }
    }

    /**
     * Flips the cell at which between off (counter 0, enabled) and on (counter 16, disabled). It
     * then sets fixed waitTimers for the stage to 0 or 32 and blocks or unblocks the level's
     * cells. Stages with no branch here, such as level 4 stage 3, leave everything unchanged.
     */
    private void toggleCell(int which)
    {
        /*
         * Mission World 1, Level 4, Stage 1
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4 && stage == 1)
        {
            // Any nonzero counter counts as on, so the else branch resets a counter of any value,
            // not just 16.
            if (sprites[which].counter == 0)
            {
                // counter used as flag
                sprites[which].counter = 16;
                sprites[which].enabled = false;

                // The timer follows the cell's state: 0 while on, and back to 32 once it is
                // switched off again.
                sprites[1].waitTimer = 0;

                // unblockCells runs after this actor's own enabled write, so for an index in its
                // list its value wins. Here both write false, so they agree.
                unblockCells();
            }
            else
            {
                // Resetting to 0 makes the next call take the switch-on branch.
                sprites[which].counter = 0;
                sprites[which].enabled = true;

                sprites[1].waitTimer = 32;

                blockCells();
            }
        }
        /*
         * Mission World 1, Level 4, Stage 2
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 4 && stage == 2)
        {
            if (sprites[which].counter == 0)
            {
                // counter used as flag
                sprites[which].counter = 16;
                sprites[which].enabled = false;

                // Switching off gives 3 and 4 a waitTimer of 0 and 5 a waitTimer of 32. Switching
                // back swaps them, so 5 never shares a value with 3 and 4.
                sprites[3].waitTimer = 0;
                sprites[4].waitTimer = 0;
                sprites[5].waitTimer = 32;

                unblockCells();
            }
            else
            {
                sprites[which].counter = 0;
                sprites[which].enabled = true;

                sprites[3].waitTimer = 32;
                sprites[4].waitTimer = 32;
                sprites[5].waitTimer = 0;

                blockCells();
            }
        }
        /*
         * Mission World 1, Level 4, Stage 4
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 4 && stage == 4)
        {
            if (sprites[which].counter == 0)
            {
                // counter used as flag
                sprites[which].counter = 16;
                sprites[which].enabled = false;

                sprites[12].waitTimer = 0;
                sprites[18].waitTimer = 0;
                sprites[19].waitTimer = 0;

                unblockCells();
            }
            else
            {
                sprites[which].counter = 0;
                sprites[which].enabled = true;

                sprites[12].waitTimer = 32;
                sprites[18].waitTimer = 32;
                sprites[19].waitTimer = 32;

                blockCells();
            }
        }
        /*
         * Mission World 1, Level 4, Stage 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 4 && stage == 5)
        {
            if (sprites[which].counter == 0)
            {
                // counter used as flag
                sprites[which].counter = 16;
                sprites[which].enabled = false;

                sprites[13].waitTimer = 32;
                sprites[22].waitTimer = 0;

                unblockCells();
            }
            else
            {
                sprites[which].counter = 0;
                sprites[which].enabled = true;

                sprites[13].waitTimer = 0;
                sprites[22].waitTimer = 32;

                blockCells();
            }
        }
        /*
         * Mission World 1, Level 4, Stage 6
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 4 && stage == 6)
        {
            if (sprites[which].counter == 0)
            {
                // counter used as flag
                sprites[which].counter = 16;
                sprites[which].enabled = false;

                sprites[35].waitTimer = 32;

                unblockCells();
            }
            else
            {
                sprites[which].counter = 0;
                sprites[which].enabled = true;

                sprites[35].waitTimer = 0;

                blockCells();
            }
        }
        /*
         * Mission World 1, Level 5, Stage 2
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 2)
        {
            if (sprites[which].counter == 0)
            {
                // counter used as flag
                sprites[which].counter = 16;
                sprites[which].enabled = false;

                sprites[0].waitTimer = 32;
                sprites[1].waitTimer = 0;
                sprites[5].waitTimer = 32;
                sprites[6].waitTimer = 0;
                sprites[7].waitTimer = 32;

                unblockCells();
            }
            else
            {
                sprites[which].counter = 0;
                sprites[which].enabled = true;

                sprites[0].waitTimer = 0;
                sprites[1].waitTimer = 32;
                sprites[5].waitTimer = 0;
                sprites[6].waitTimer = 32;
                sprites[7].waitTimer = 0;

                blockCells();
            }
        }
        /*
         * Mission World 1, Level 5, Stage 3
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 3)
        {
            if (sprites[which].counter == 0)
            {
                // counter used as flag
                sprites[which].counter = 16;
                sprites[which].enabled = false;

                sprites[12].waitTimer = 32;
                sprites[13].waitTimer = 0;

                unblockCells();
            }
            else
            {
                sprites[which].counter = 0;
                sprites[which].enabled = true;

                sprites[12].waitTimer = 0;
                sprites[13].waitTimer = 32;

                blockCells();
            }
        }
        /*
         * Mission World 1, Level 5, Stage 4
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 4)
        {
            if (sprites[which].counter == 0)
            {
                // counter used as flag
                sprites[which].counter = 16;
                sprites[which].enabled = false;

                sprites[16].waitTimer = 32;

                unblockCells();
            }
            else
            {
                sprites[which].counter = 0;
                sprites[which].enabled = true;

                sprites[16].waitTimer = 0;

                blockCells();
            }
        }
        /*
         * Mission World 1, Level 5, Stage 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 5)
        {
            // In this stage only indices 18 and 26 toggle, and any other index changes nothing.
            // Both are also in the level 5 block list, so blockCells and unblockCells rewrite
            // their enabled flag to the same value.
            if (which == 18)
            {
                if (sprites[which].counter == 0)
                {
                    // counter used as flag
                    sprites[which].counter = 16;
                    sprites[which].enabled = false;

                    sprites[19].waitTimer = 32;

                    unblockCells();
                }
                else
                {
                    sprites[which].counter = 0;
                    sprites[which].enabled = true;

                    sprites[19].waitTimer = 0;

                    blockCells();
                }
            }
            else if (which == 26)
            {
                if (sprites[which].counter == 0)
                {
                    // counter used as flag
                    sprites[which].counter = 16;
                    sprites[which].enabled = false;

                    sprites[27].waitTimer = 32;
                    sprites[28].waitTimer = 0;

                    unblockCells();
                }
                else
                {
                    sprites[which].counter = 0;
                    sprites[which].enabled = true;

                    sprites[27].waitTimer = 0;
                    sprites[28].waitTimer = 32;

                    blockCells();
                }
            }
        }
        /*
         * Mission World 1, Level 5, Stage 6
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 6)
        {
            if (sprites[which].counter == 0)
            {
                // counter used as flag
                sprites[which].counter = 16;
                sprites[which].enabled = false;

                sprites[31].waitTimer = 32;
                sprites[32].waitTimer = 0;
                sprites[33].waitTimer = 32;

                unblockCells();
            }
            else
            {
                sprites[which].counter = 0;
                sprites[which].enabled = true;

                sprites[31].waitTimer = 0;
                sprites[32].waitTimer = 32;
                sprites[33].waitTimer = 0;

                blockCells();
            }
        }
    }

    /**
     * Enables one fixed set of indices for the whole level, whatever the stage. Other worlds and
     * levels change nothing.
     */
    private void blockCells()
    {
        /*
         * World 1, Level 4
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4)
        {
            sprites[0].enabled = true;
            sprites[2].enabled = true;
            sprites[17].enabled = true;
            sprites[21].enabled = true;
            sprites[34].enabled = true;

            return;
        }
        /*
         * World 1, Level 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5)
        {
            sprites[4].enabled = true;
            sprites[11].enabled = true;
            sprites[15].enabled = true;
            sprites[18].enabled = true;
            sprites[26].enabled = true;
            sprites[30].enabled = true;

            return;
        }
    }

    /**
     * Disables the same indices that blockCells enables, so both lists must name identical cells
     * for a toggle to be reversible.
     */
    private void unblockCells()
    {
        /*
         * World 1, Level 4
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4)
        {
            sprites[0].enabled = false;
            sprites[2].enabled = false;
            sprites[17].enabled = false;
            sprites[21].enabled = false;
            sprites[34].enabled = false;

            return;
        }
        /*
         * World 1, Level 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5)
        {
            sprites[4].enabled = false;
            sprites[11].enabled = false;
            sprites[15].enabled = false;
            sprites[18].enabled = false;
            sprites[26].enabled = false;
            sprites[30].enabled = false;

            return;
        }
    }
}
