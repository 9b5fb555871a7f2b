import javax.microedition.lcdui.Canvas;

/**
 * MIDP canvas that also runs as a Runnable. The boss slots live here, and the canvas picks which
 * of them are shown for each stage, area and part.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Fixed pool of boss slots reused across parts. A slot's index is its identity in every group
     * range below, and here its width field is read as a type code from 0 to 4.
     */
    public Boss[] bosses;
    /**
     * Parallel to bosses by index: bossAnimations[i] plays the animation for bosses[i], so both
     * arrays must be at least as long as any row of bossTypes.
     */
    public AnimationPlayer[] bossAnimations;
    /**
     * Indexed [stage - 1][area - 1]. This method reads only the length of that row, using it as
     * the number of slots that exist in the current area.
     */
    private int[][][] bossTypes;

    // Hides every boss, then shows the ones of the given stage, area and part and starts their animation by type
    private void selectGroup(int nStage, int nArea, int nPart) {
        // One loop counter is shared by the hide pass and whichever show pass runs after it.
        int i;
        // Stage and area are 1-based. A value of 0, or one past the table, throws
        // ArrayIndexOutOfBoundsException here before anything changes. Hiding comes first so slots
        // from the previous part disappear. Only visible is reset, and only for slots below the
        // row length.
        for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
            bosses[i].visible = false;
        }
        // Each part of an area shows one contiguous index range. In area 1 the parts cover 0-6,
        // 7-10, 11-16, 17-23 and 24-28, so the five groups use 29 slots with no overlap. Any
        // stage, area and part not matched below only hides.
        if (nStage == 1 && nArea == 1 && nPart == 1) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 0 to 6. The loop stops at the row length, so a shorter row shows
                // fewer slots instead of reading past it.
                if (i < 7) {
                    bosses[i].visible = true;
                    // Type code to animation: 0 gives 18, 1 gives 19, 2 gives 15, 3 gives 17 and 4
                    // gives 16. Any other width leaves the slot visible with whatever animation it
                    // last had. The second argument is always 0 in this method.
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 1 && nPart == 2) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 7 to 10, four in all.
                if (i > 6 && i < 11) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);

                    }

                }
            }
        } else if (nStage == 1 && nArea == 1 && nPart == 3) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 11 to 16, six in all.
                if (i > 10 && i < 17) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 1 && nPart == 4) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 17 to 23, seven in all.
                if (i > 16 && i < 24) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 1 && nPart == 5) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 24 to 28. This part needs a row length of at least 29 for all five
                // to appear.
                if (i > 23 && i < 29) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 2 && nPart == 1) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Area 2 starts again from slot 0. Its parts cover 0-3, 4-9, 10-15, 16-22 and
                // 23-28.
                if (i < 4) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);

                    }

                }
            }
        } else if (nStage == 1 && nArea == 2 && nPart == 2) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 4 to 9, six in all.
                if (i > 3 && i < 10) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 2 && nPart == 3) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 10 to 15, six in all.
                if (i > 9 && i < 16) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 2 && nPart == 4) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 16 to 22, seven in all.
                if (i > 15 && i < 23) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 2 && nPart == 5) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 23 to 28, six in all.
                if (i > 22 && i < 29) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 3 && nPart == 1) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Area 3 covers 0-4, 5-12 and 13-17 in parts 1 to 3. Parts 4 to 7 all reuse 18-21,
                // and part 8 covers 22-28.
                if (i < 5) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 3 && nPart == 2) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 5 to 12, eight in all.
                if (i > 4 && i < 13) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 3 && nPart == 3) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 13 to 17, five in all.
                if (i > 12 && i < 18) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 3 && nPart == 4) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Parts 4 to 7 show the same four slots, 18 to 21. They differ only in the height
                // and originX written to those slots below.
                if (i > 17 && i < 22) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
                // Part 4 layout: slots 18 and 19 share height 112 at originX 160 and 208, and
                // slots 20 and 21 share height 192 at originX 64 and 112. Each pair is 48 apart in
                // originX. These writes index slots 18 to 21 directly, so the arrays need at least
                // 22 entries whenever the row is non-empty. The values stay on the slots after
                // this call, because the hide pass never resets them.
                bosses[18].height = 112;
                bosses[18].originX = 160;
                bosses[19].height = 112;
                bosses[19].originX = 208;
                bosses[20].height = 192;
                bosses[20].originX = 64;
                bosses[21].height = 192;
                bosses[21].originX = 112;
            }
        } else if (nStage == 1 && nArea == 3 && nPart == 5) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                if (i > 17 && i < 22) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
                // Part 5 layout: slots 18 and 19 share originX 96 at heights 160 and 208, and
                // slots 20 and 21 share originX 176 at heights 224 and 272. Each pair is 48 apart
                // in height.
                bosses[18].height = 160;
                bosses[18].originX = 96;
                bosses[19].height = 208;
                bosses[19].originX = 96;
                bosses[20].height = 224;
                bosses[20].originX = 176;
                bosses[21].height = 272;
                bosses[21].originX = 176;
            }
        } else if (nStage == 1 && nArea == 3 && nPart == 6) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                if (i > 17 && i < 22) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
                // Part 6 layout: slots 18 and 19 share height 160 at originX 208 and 256, 48
                // apart. Slots 20 and 21 share height 240 at originX 144 and 176, 32 apart.
                bosses[18].height = 160;
                bosses[18].originX = 208;
                bosses[19].height = 160;
                bosses[19].originX = 256;
                bosses[20].height = 240;
                bosses[20].originX = 144;
                bosses[21].height = 240;
                bosses[21].originX = 176;
            }
        } else if (nStage == 1 && nArea == 3 && nPart == 7) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                if (i > 17 && i < 22) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
                // Part 7 layout: slots 18 and 19 share originX 160 at heights 112 and 160, and
                // slots 20 and 21 share originX 240 at heights 176 and 224. Each pair is 48 apart
                // in height.
                bosses[18].height = 112;
                bosses[18].originX = 160;
                bosses[19].height = 160;
                bosses[19].originX = 160;
                bosses[20].height = 176;
                bosses[20].originX = 240;
                bosses[21].height = 224;
                bosses[21].originX = 240;
            }
        } else if (nStage == 1 && nArea == 3 && nPart == 8) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 22 to 28. The height and originX set on slots 18 to 21 in earlier
                // parts are left as they are.
                if (i > 21 && i < 29) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 4 && nPart == 1) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                if (i < 0) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 4 && nPart == 2) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Area 4 shows from its second part on: 0-4, 5-9, 10-13, 14-18, then 19-26.
                if (i < 5) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 4 && nPart == 3) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 5 to 9, five in all.
                if (i > 4 && i < 10) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 4 && nPart == 4) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 10 to 13, four in all.
                if (i > 9 && i < 14) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 4 && nPart == 5) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 14 to 18, five in all.
                if (i > 13 && i < 19) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 4 && nPart == 6) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 19 to 26, eight in all. The row length must be at least 27 for all
                // of them to appear.
                if (i > 18 && i < 27) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (nStage == 1 && nArea == 5 && nPart == 1) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                if (i < 0) {
                    bosses[i].visible = true;
                }
            }
		} else if (nStage == 1 && nArea == 5 && nPart == 2) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Area 5 shows from its second part on: 0-8, 9-11, 12-15, 16-24, then 25-27.
                if (i < 9) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (nStage == 1 && nArea == 5 && nPart == 3) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 9 to 11, three in all.
                if (i > 8 && i < 12) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (nStage == 1 && nArea == 5 && nPart == 4) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 12 to 15, four in all.
                if (i > 11 && i < 16) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (nStage == 1 && nArea == 5 && nPart == 5) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 16 to 24, nine in all, the largest single group in this method.
                if (i > 15 && i < 25) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (nStage == 1 && nArea == 5 && nPart == 6) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Shows slots 25 to 27. A row length of at least 28 is needed for all three.
                if (i > 24 && i < 28) {
                    bosses[i].visible = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (nStage == 1 && nArea == 6 && nPart == 1) {
            for (i = 0; i < bossTypes[nStage - 1][nArea - 1].length; ++i) {
                // Area 6 part 1 shows only slot 0.
                if (i == 0) {
                    bosses[i].visible = true;
                    // This method never clears flipped, so slot 0 keeps it set when later groups
                    // show it again.
                    bosses[i].flipped = true;
                    if (bosses[i].width == 0) {
                        bossAnimations[i].setAnimation(18, 0);
                    } else if (bosses[i].width == 1) {
                        bossAnimations[i].setAnimation(19, 0);
                    } else if (bosses[i].width == 2) {
                        bossAnimations[i].setAnimation(15, 0);
                    } else if (bosses[i].width == 3) {
                        bossAnimations[i].setAnimation(17, 0);
                    } else if (bosses[i].width == 4) {
                        bossAnimations[i].setAnimation(16, 0);
                    }
                }
            }
		}

	}
}
