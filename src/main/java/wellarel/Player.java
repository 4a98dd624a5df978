package wellarel;

/**
 * The hero, kind 0 of the unit tables. He walks the paths the cursor's commands give him,
 * strikes the soldier he is sent after and acts on what he arrives at.
 */
public final class Player extends Enemy {

    /** Reach of a dagger strike and range of a bow shot, in pixels. */
    private static final int MELEE_REACH = 32;
    private static final int BOW_RANGE = 96;

    /** Non-zero while the player takes commands. */
    int navMode;
    /** The equipment in hand, an index into GameResources.weaponNames. */
    byte equipment;
    /**
     * True while he goes after the current soldier; chase() clears it once the soldier stops
     * acting, is in state 4, or neither weapon is in hand.
     */
    boolean chasing;
    /**
     * True only in the tick a strike starts, since updateUnit clears it at the top of every tick.
     */
    boolean striking;
    /**
     * Set with a walk to a target; arrive() runs once, when he stands still exactly on the goal.
     */
    boolean actOnArrival;
    /** The goal of the walk under way. */
    int pathOffX;
    int pathOffY;
    /** Counts per equipment. */
    byte[] inventory = new byte[5];
    /** The direction he last moved or struck in, spare / 2; -1 until he first moves. */
    int facing = -1;

    /**
     * Stands the player, idle and taking commands, at (x, y).
     */
    final void place(int x, int y) {
        kind = 0;
        posX = x;
        posY = y;
        width = widths[0];
        height = heights[0];
        moveSpeed = hitRanges[0];
        actId = levels[0];
        frames = GameResources.picInfoData[actId];
        seqIds = GameState.sequences;
        state = 2;
        lastAction = 2;
        frame = 0;
        moveState = 0;
        pathIndex = 0;
        pathLength = 0;
        waitTime = 0;
        chasing = false;
        actOnArrival = false;
        striking = false;
        // Non-zero lets him take commands; updateUnit clears it for good once he is in state 4.
        navMode = 1;
        sprite.state = 0;
    }

    /**
     * Ends the action under way, so the walk just ordered starts at once.
     */
    final void halt() {
        setAction(2);
        frame = 0;
    }

    /**
     * Drops the walk and stands him; unlike halt, the frame is not reset.
     */
    final void stopMoving() {
        moveState = 0;
        setAction(2);
    }

    /**
     * The view may move to (tx, ty) if the player stays on screen there.
     */
    final boolean canMoveTo(int tx, int ty) {
        return onScreen(posX - tx, posY - ty);
    }

    /**
     * A w-sided box anchored at (x, y) lies inside the map.
     */
    final boolean canFitAt(int x, int y, int w) {
        // x is the box's centre and y its bottom: half of w each side, all of w above. With w =
        // 16, (8, 16) just fits the top-left corner.
        return x - (w >> 1) >= 0 && x + (w >> 1) <= GameResources.mapPixelWidth
                && y - w >= 0 && y <= GameResources.mapPixelHeight;
    }

    final int getDirection() {
        return facing;
    }

    /**
     * One tick: in state 4 only the shared update runs, with commands off; otherwise a strike
     * plays out before any walk, then the chase, the walk and arrival.
     */
    final void updateUnit() {
        striking = false;
        if (state == 4) {
            navMode = 0;
            update();
            return;
        }
        // waitTime counts down the weapon's delay; chase() strikes only at zero.
        if (waitTime > 0) {
            waitTime--;
        }
        if (state == 3) {
            // A strike plays its sequence once, then the player stands again.
            if (tick-- <= 0) {
                tick = frameDelay;
                frame++;
            }
            if (frame >= frames[seqIds[seqIndex]].length) {
                frame = 0;
                setAction(2);
            }
        } else if (chasing) {
            chase();
        }
        // No walking during a strike; a walk still set resumes when the strike sequence ends.
        if (moveState != 0 && state != 3) {
            setAction(1);
            followPath(pathOffX, pathOffY);
            facing = spare >> 1;
        } else if (actOnArrival && moveState == 0 && posX == pathOffX && posY == pathOffY) {
            actOnArrival = false;
            arrive();
        }
        // Sequences come eight per state: state 3 with spare 5 picks sequence 29.
        seqIndex = (state << 3) + spare;
        // A strike's frames step in the branch above, so they are not advanced twice.
        if (state != 3) {
            advanceFrame(frames[seqIds[seqIndex]].length);
        }
        update();
    }

    /**
     * Goes after the chosen soldier and strikes once he is within reach of the weapon in hand.
     */
    private void chase() {
        Enemy2 enemy = GameState.enemies[GameState.currentLayer];
        // Only the dagger (1) and the bow (2) strike; any other equipment ends the chase.
        if (!enemy.isActing() || enemy.state == 4 || (equipment != 1 && equipment != 2)) {
            chasing = false;
            return;
        }
        boolean inReach;
        if (equipment == 2) {
            // The bow needs an arrow, the range and an unblocked tile under the soldier (pixels >>
            // 4, 16-pixel tiles).
            inReach = inventory[2] > 0 && withinRadius(enemy.posX, enemy.posY, BOW_RANGE)
                    && !isBlocked(enemy.posX >> 4, enemy.posY >> 4);
        } else {
            inReach = GameState.playerWithin(enemy.posX, enemy.posY, MELEE_REACH);
        }
        if (inReach) {
            moveState = 0;
            // In reach he stops walking and strikes only once the last strike's delay has run out.
            if (waitTime == 0) {
                strike(enemy);
            }
        } else if (moveState == 0 || pathIndex == 3) {
            moveState = findPath(posX, posY, enemy.posX, enemy.posY);
            pathOffX = enemy.posX;
            pathOffY = enemy.posY;
        }
    }

    private void strike(Enemy2 enemy) {
        striking = true;
        enemy.inBattle = true;
        GameState.struckX = enemy.posX;
        GameState.struckY = enemy.posY;
        // The weapon's entry in row 0 of frameTable picks the delay before the next strike.
        tileIndex = frameTable[0][equipment];
        waitTime = delays[tileIndex];
        faceTowards(enemy.posX, enemy.posY);
        facing = spare >> 1;
        setAction(3);
        frame = 0;
        seqIndex = (state << 3) + spare;
        if (equipment == 2) {
            // Each shot spends one arrow; the dagger spends nothing.
            inventory[2]--;
            GameResources.startLineEffect();
        }
    }

    /**
     * Acts on the target he was sent to: releases an actor, starts the task at an event of kind
     * 1, takes an item.
     */
    private void arrive() {
        Cartoon target = GameState.target;
        if (target instanceof Actor) {
            ((Actor) target).release();
            GameState.score += ((Actor) target).getScore();
        } else if (target instanceof EnemyState) {
            if (target.kind == 1) {
                playEffect(4, posX, posY - 60);
            }
        } else if (target instanceof Trigger) {
            take((Trigger) target);
        }
    }

    /**
     * Kinds 0 to 4 fill the inventory slot of that equipment, 5 restores hp, 6 raises the hp cap
     * and any other kind adds coins.
     */
    private void take(Trigger item) {
        int value = item.getValue();
        // Disarming below makes a second arrival take nothing; a value of zero or less is never
        // taken.
        if (value <= 0 || !item.armed) {
            return;
        }
        item.armed = false;
        item.state = 2;
        // The effect shown: 10 for slots and coins, 8 for hp, 9 for the cap.
        int message = 10;
        // Only kinds 0 to 4 have slots, since the inventory holds five.
        if (item.kind < inventory.length) {
            inventory[item.kind] += value;
            item.linkId = item.kind;
        } else if (item.kind == 5) {
            // With the item's value, takeDamage adds hp here: hp 40 and a value of 10 give 50.
            takeDamage(value);
            message = 8;
        } else if (item.kind == 6) {
            // Raises kind 0's cap, the player's, then his hp by the same value.
            hpMax[0] += value;
            takeDamage(value);
            message = 9;
        } else {
            GameState.coins += value;
        }
        sprite.state = 0;
        playEffect(message, posX, posY - 60);
        damageShown = value;
        // Taking an item while alertFlag is set raises the alarm near him.
        if (Trigger.alertFlag) {
            Level.refreshRequested = true;
        }
    }
}
