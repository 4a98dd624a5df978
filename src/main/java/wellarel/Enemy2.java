/*
 * Drives one enemy of type 0 to 2 through patrol, chase, attack and death, with each frame passing
 * through updateUnit. spawn must run first: it loads the per-type tables, records the start
 * position and facing, and resets every timer. updateUnit tests the facing-dependent hit box
 * against the player and calls triggerAlert or updateBehavior. It then advances the animation and
 * timers, applies player strikes and runs the current action state. The fields stepTimer and
 * spawnDelay are shared between these methods as the current destination x and y.
 */
package wellarel;

public final class Enemy2 extends Enemy
{
  /**
   * Row per type; only element 0 is read, giving the kind that indexes the inherited size, speed,
   * hp and path tables.
   */
  private static byte[][] animSets = new byte[][] { { 1, 1 }, { 2, 2 }, { 3, 3 } };
  private int cooldown;
  private int startX;
  private int startY;
  private byte startAnim;
  private int startFacing;
  byte type;
  byte level;
  /**
   * While positive the enemy stays alerted; when it reaches zero, alerted clears and a retreat
   * starts.
   */
  private int stunTimer;
  private int retreatTimer;
  /**
   * Index of the x entry of the next patrol point in patrolPaths; it always steps by 2 because
   * rows store x,y pairs.
   */
  private int pathIndex2 = 2;
  /**
   * Counts state-2 ticks up to cooldown before the attacking flag is raised.
   */
  private byte tickCounter = 0;
  private int facing = -1;
  private boolean chasing;
  private boolean alerted;
  /**
   * Entry 0 is the hit box width across the facing and entry 1 its reach along the facing; entry 2
   * is not read here.
   */
  private static short[] hitSizes = { 128, 144, 112 };
  private int[] hitRect = new int[4];
  private static byte[] bodyHeights = { 32, 112, 32 };
  private static int[] stunDurations = { 50, 70, 30 };
  private static int[] retreatDurations = { 20, 10, 20 };
  /**
   * Each row is a patrol route of x,y pairs selected by stepCount; routes loop back to their first
   * pair after the last.
   */
  private static short[][] patrolPaths = { { 625, 168, 465, 168 }, { 100, 143, 227, 143 }, { 206, 100, 355, 269, 211, 391, 71, 252 }, { 211, 391, 71, 252, 206, 100, 355, 269 }, { 270, 114, 270, 278 }, { 315, 115, 459, 115 }, { 680, 155, 492, 155 }, { 205, 180, 473, 180 }, { 92, 203, 398, 203 }, { 56, 203, 360, 203 }, { 272, 114, 272, 218 }, { 376, 187, 154, 187 }, { 339, 135, 77, 135 }, { 368, 135, 104, 135 }, { 397, 135, 133, 135 }, { 60, 427, 195, 427 }, { 211, 631, 211, 704, 93, 704, 93, 579, 211, 579, 211, 631 }, { 209, 521, 209, 528, 92, 528, 92, 404, 209, 404, 209, 521 }, { 96, 342, 96, 229, 212, 229, 212, 353, 96, 353, 96, 342 }, { 96, 92, 96, 68, 212, 68, 212, 187, 96, 187, 96, 92 }, { 300, 400, 300, 450 }, { 114, 107, 240, 107 }, { 202, 128, 114, 128 }, { 299, 80, 441, 166 }, { 848, 157, 704, 157 }, { 828, 120, 680, 120 }, { 637, 193, 637, 320 }, { 122, 114, 222, 114, 222, 240, 122, 240, 122, 114 }, { 348, 118, 348, 240, 245, 240, 245, 118, 348, 118 }, { 480, 240, 372, 240, 372, 112, 480, 112, 480, 240 }, { 484, 432, 567, 432, 567, 290, 567, 432, 484, 432 }, { 145, 130, 145, 190 }, { 65, 152, 254, 152 }, { 61, 149, 61, 185, 203, 185, 203, 149 }, { 109, 128, 250, 128 }, { 209, 158, 129, 158, 129, 247 }, { 187, 159, 187, 290 }, { 233, 94, 233, 225, 38, 225 }, { 242, 99, 242, 206 }, { 223, 124, 411, 124 }, { 144, 352, 256, 352, 256, 256, 144, 256 }, { 116, 580, 226, 580 }, { 240, 169, 360, 169 }, { 122, 181, 294, 181 }, { 217, 309, 252, 272, 252, 178, 219, 138 }, { 42, 233, 42, 112 }, { 44, 307, 126, 307, 244, 184, 295, 184, 222, 184, 101, 307, 44, 307 }, { 295, 184, 222, 184, 101, 307, 44, 307, 126, 307, 244, 184, 295, 184 }, { 517, 134, 457, 134, 417, 172, 327, 172, 264, 228, 160, 229 }, { 109, 200, 172, 263, 259, 263, 320, 207, 403, 207, 449, 167 }, { 208, 303, 208, 129, 46, 129, 46, 303 }, { 208, 129, 46, 129, 46, 303, 208, 303 }, { 46, 129, 46, 303, 208, 303, 208, 129 }, { 46, 303, 208, 303, 208, 129, 46, 129 }, { 49, 160, 300, 160 }, { 327, 215, 473, 215 }, { 272, 419, 358, 419, 358, 376, 441, 376, 441, 416, 530, 416 }, { 103, 213, 103, 296 }, { 115, 350, 115, 289, 214, 288, 214, 395, 115, 395, 115, 350 }, { 312, 360, 312, 452, 214, 415, 214, 360 }, { 247, 446, 247, 600, 247, 446 }, { 215, 681, 265, 681, 265, 791, 164, 791, 164, 681, 215, 681 }, { 732, 214, 732, 142, 631, 142, 631, 247, 732, 247, 732, 214 }, { 207, 322, 284, 382, 207, 322 }, { 216, 104, 267, 104, 148, 104, 267, 104 }, { 248, 122, 248, 76, 326, 76, 326, 155, 248, 155, 248, 122 }, { 109, 126, 183, 126, 183, 200, 109, 200, 109, 126 }, { 115, 541, 115, 450, 115, 541 }, { 196, 84, 307, 84 }, { 201, 263, 201, 335 }, { 52, 244, 110, 244 }, { 70, 393, 116, 393 }, { 557, 198, 428, 198 }, { 417, 171, 564, 171 }, { 57, 204, 57, 359 }, { 777, 145, 777, 290 }, { 890, 290, 890, 145 }, { 185, 323, 59, 323 }, { 381, 42, 468, 42 }, { 65, 92, 198, 91 }, { 54, 184, 54, 115, 122, 115, 122, 184 }, { 313, 209, 313, 115 }, { 97, 44, 417, 44 }, { 135, 66, 460, 66 }, { 640, 290, 880, 290 }, { 886, 343, 651, 343 }, { 453, 218, 453, 363, 340, 363, 340, 218 }, { 340, 218, 340, 363, 225, 363, 225, 218 }, { 225, 218, 225, 363, 114, 363, 114, 218 }, { 146, 540, 321, 540 }, { 175, 251, 175, 380, 288, 380, 288, 251 }, { 129, 455, 438, 455 }, { 183, 424, 496, 424 }, { 585, 230, 585, 84 }, { 40, 85, 40, 230 } };
  /**
   * One row per type with 48 entries, laid out as 6 states by 8 facings; entries are read at
   * state*8+spare, so state 2 facing 4 reads entry 20.
   */
  private static byte[][] animTable = { { 1, -1, 3, -1, 0, -1, 2, -1, 12, -1, 13, -1, 15, -1, 14, -1, 1, -1, 2, -1, 0, -1, 3, -1, 4, -1, 6, -1, 7, -1, 5, -1, 1, -1, 3, -1, 0, -1, 2, -1, 1, -1, 3, -1, 0, -1, 2, -1 }, { 1, -1, 3, -1, 0, -1, 2, -1, 1, -1, 3, -1, 0, -1, 2, -1, 1, -1, 3, -1, 0, -1, 2, -1, 8, -1, 9, -1, 11, -1, 10, -1, 1, -1, 3, -1, 0, -1, 2, -1, 1, -1, 3, -1, 0, -1, 2, -1 }, { 1, -1, 3, -1, 0, -1, 2, -1, 8, -1, 9, -1, 11, -1, 10, -1, 1, -1, 3, -1, 0, -1, 2, -1, 4, -1, 5, -1, 7, -1, 6, -1, 1, -1, 3, -1, 0, -1, 2, -1, 1, -1, 3, -1, 0, -1, 2, -1 } };

  static
  {
    // Table built at class load but never read.
    byte[][] noneTable = { { -7, -43, 18, -36, 24, -19, 12, -8, -6, -1, -12, -10, -24, -19, -15, -36 }, { 6, -44, 16, -38, 27, -18, 12, -8, -8, -3, -11, -9, -26, -20, -15, -39 }, { 10, -46, 12, -44, 28, -34, 16, -18, -5, -10, -19, -19, -24, -30, -8, -44 } };
  }

  public Enemy2()
  {
    this.state = 0;
  }

  /**
   * The level-relative cooldown argument is stored multiplied by 10, so 3 becomes 30 ticks of the
   * state-2 counter.
   */
  public final void spawn(int layer, byte type, byte facing, int x, int y, byte anim, int spare, byte stepCount, int cooldown, int level)
  {
    this.level = ((byte)level);
    this.layer = layer;
    this.facing = facing;
    this.type = type;
    this.kind = animSets[this.type][0];
    this.posX = x;
    this.posY = y;
    this.spare = spare;
    this.startX = x;
    this.startY = y;
    this.startFacing = spare;
    this.width = widths[this.kind];
    this.height = heights[this.kind];
    this.animFrame = anim;
    this.startAnim = this.animFrame;
    this.moveSpeed = hitRanges[this.kind];
    this.tileIndex = frameTable[this.kind][0];
    this.actId = levels[this.kind];
    this.seqIds = animTable[this.type];
    this.frames = GameResources.picInfoData[this.actId];

    if (this.cooldown != -1)
    {
      this.cooldown = (cooldown * 10);
    }

    this.hp = hpMax[this.kind];
    // Gives the kind a fresh copy of its template so that path work on the cache leaves
    // pathTemplates unchanged.
    pathCache[this.kind] = new byte[pathTemplates[this.kind].length];

    for (int i = 0; i < pathTemplates[this.kind].length; i++)
      pathCache[this.kind][i] = pathTemplates[this.kind][i];

    this.stepCount = stepCount;
    this.state = 2;
    this.lastAction = 2;
    this.stunTimer = 0;
    this.retreatTimer = 0;
    // Starting at 2 makes the first patrol target the route's second point; the route's first
    // point comes up after the wrap.
    this.pathIndex2 = 2;
    this.tickCounter = 0;
    this.chasing = false;
    this.alerted = false;
    this.moveState = 0;
    this.path = new int[1];
    // The destination starts at the spawn point, so a non-patrolling enemy in state 1 has no path
    // to find until a target is assigned.
    this.stepTimer = this.posX;
    this.spawnDelay = this.posY;
    this.goalX = this.posX;
    this.goalY = this.posY;
    this.pathLength = 0;
    this.pathIndex = 0;
    this.targetX = 0;
    this.targetY = 0;
  }

  byte getHeight()
  {
    return bodyHeights[this.type];
  }

  /**
   * Builds a rectangle x,y,width,height that extends from the enemy in the facing direction; for
   * facing 0 at (300,200) it gives (236,56,128,144). Odd facings return null.
   */
  private int[] getHitBox()
  {
    switch (this.spare)
    {
    case 0:
      this.hitRect[0] = (this.posX - (hitSizes[0] >> 1));
      this.hitRect[1] = (this.posY - hitSizes[1]);
      this.hitRect[2] = hitSizes[0];
      this.hitRect[3] = hitSizes[1];
      break;
    case 2:
      this.hitRect[0] = this.posX;
      this.hitRect[1] = (this.posY - (hitSizes[0] >> 1));
      this.hitRect[2] = hitSizes[1];
      this.hitRect[3] = hitSizes[0];
      break;
    case 4:
      this.hitRect[0] = (this.posX - (hitSizes[0] >> 1));
      this.hitRect[1] = this.posY;
      this.hitRect[2] = hitSizes[0];
      this.hitRect[3] = hitSizes[1];
      break;
    case 6:
      this.hitRect[0] = (this.posX - hitSizes[1]);
      this.hitRect[1] = (this.posY - (hitSizes[0] >> 1));
      this.hitRect[2] = hitSizes[1];
      this.hitRect[3] = hitSizes[0];
      break;
    case 1:
    case 3:
    case 5:
    default:
      return null;
    }

    return this.hitRect;
  }

  /**
   * Chooses the next action from the behaviour mode held in animFrame: mode 0 chases or returns
   * home, mode 1 stands or acts while attacking, and mode 2 turns in place.
   */
  private void updateBehavior()
  {
    switch (this.animFrame)
    {
    case 0:
      // An alerted enemy heads for the player's current position.
      if (this.alerted)
      {
        this.stepTimer = GameState.player.posX;
        this.spawnDelay = GameState.player.posY;
        setAction(1);

        return;
      }

      if (this.retreatTimer > 0)
      {
        setAction(2);

        return;
      }

      // Otherwise the destination reverts to the spawn point, and once no path is pending the
      // start facing and mode are restored.
      this.stepTimer = this.startX;
      this.spawnDelay = this.startY;

      if (this.moveState == 1)
      {
        setAction(1);
        return;
      }

      this.chasing = false;
      this.spare = this.startFacing;
      this.animFrame = this.startAnim;

      break;
    case 1:
      if (this.attacking)
      {
        setAction(1);

        return;
      }

      setAction(2);

      break;
    case 2:
      if (this.attacking)
      {
        // Turns a quarter to the next even facing, wrapping 6+2=8 back to 0; clearing attacking
        // makes the next turn wait for another full cooldown in state 2.
        this.spare += 2;

        if (this.spare >= 8)
          this.spare = Math.abs(8 - this.spare);

        this.attacking = false;

        return;
      }

      setAction(2);
    }
  }

  public final void updateUnit()
  {
    try
    {
      // Mode 2 enemies never retarget toward the player outside attack range, while other modes
      // set the player as the destination.
      if (this.animFrame == 2)
      {
        if (GameState.hitTest(getHitBox(), this.posX, this.posY, hitSizes[1] + 16))
        {
          // Player coordinates are shifted by 4 to convert pixels into 16-pixel tile indices.
          if (isBlocked(GameState.player.posX >> 4, GameState.player.posY >> 4))
          {
            updateBehavior();
          }
          else
          {
            triggerAlert(0);

            if (GameState.playerWithin(this.posX, this.posY, getHeight()))
            {
              this.sprite.state = 0;

              if (this.state != 3)
              {
                setAction(3);
                this.frame = 0;
                // The facing is pointed at the player so that seqIndex picks the attack sequence
                // for that direction.
                this.spare = pickDirection(GameState.player.posX, GameState.player.posY, 20);
              }
            }

            if (this.alerted)
              this.stunTimer = stunDurations[this.type];
          }
        }
        else
        {
          updateBehavior();
        }
      }
      else
      {
        if (GameState.hitTest(getHitBox(), this.posX, this.posY, hitSizes[1] + 16))
        {
          if (isBlocked(GameState.player.posX >> 4, GameState.player.posY >> 4))
          {
            updateBehavior();
          }
          else
          {
            triggerAlert(0);

            if (this.animFrame == 0)
            {
              if (GameState.playerWithin(this.posX, this.posY, getHeight()))
              {
                this.sprite.state = 0;

                if (this.state != 3)
                {
                  setAction(3);
                  this.frame = 0;
                  this.spare = pickDirection(GameState.player.posX, GameState.player.posY, 20);
                }
              }
              else
              {
                this.stepTimer = GameState.player.posX;
                this.spawnDelay = GameState.player.posY;
                setAction(1);
              }

              if (this.alerted)
                this.stunTimer = stunDurations[this.type];
            }
          }
        }
        else
        {
          updateBehavior();
        }

        if (this.chasing)
        {
          // Being hit or alerted switches the enemy into mode 0 so that updateBehavior chases or
          // returns home.
          this.animFrame = 0;
        }
      }

      // Row offset into seqIds: 8 facings per state.
      this.seqIndex = ((this.state << 3) + this.spare);

      if (this.state != 3)
        advanceFrame(this.frames[this.seqIds[this.seqIndex]].length);

      super.update();

      if (this.stunTimer > 0)
      {
        this.stunTimer -= 1;

        // When the stun ends the enemy retreats for retreatDurations[type] ticks before it can be
        // alerted again by the retreat check in updateBehavior.
        if (this.stunTimer <= 0)
        {
          this.alerted = false;
          this.retreatTimer = retreatDurations[this.type];
          setAction(2);

          if (!this.sprite.isActive())
            playEffect(0, this.posX, this.posY - 60);
        }
      }

      if (this.waitTime > 0)
      {
        // isFinished stays false for the rest of the wait, so the attack result is reported only
        // on the frame the attack ends.
        this.blocked = false;
        this.waitTime -= 1;
      }

      if (this.retreatTimer > 0)
        this.retreatTimer -= 1;

      if ((this.inBattle) && (GameState.playerStriking()))
      {
        this.moveCount = GameState.player.getDirection();
        int heightOffset = GameState.playerHeight();
        int damage;

        // Damage is shifted left by 10 when the player stands high enough or hits from behind
        // relative to the facing; otherwise it is the plain damage.
        if (this.posY - heightOffset <= this.posY - this.height + 5)
        {
          killingBlow = true;
          damage = GameState.playerDamage() << 10;
        }
        else if (((this.spare == 6) && (GameState.player.posX > GameState.struckX)) || ((this.spare == 2) && (GameState.player.posX <= GameState.struckX)) || ((this.spare == 0) && (GameState.player.posY >= GameState.struckY)) || ((this.spare == 4) && (GameState.player.posY < GameState.struckY)))
        {
          damage = GameState.playerDamage() << 10;
        }
        else
        {
          damage = GameState.playerDamage();
        }

        // A strike on an unalerted enemy clears moveState so the next state-1 tick plans a new
        // path.
        if (!this.alerted)
          this.moveState = 0;

        triggerAlert(1);
        this.chasing = true;

        if ((this.moveCount != -1) && (this.moveCount == 1))
          game.spawnEffect(-1, 1, this.posX, this.posY - heightOffset);

        takeDamage(damage);

        this.inBattle = false;
      }

      if (Level.refreshRequested)
      {
        // The refresh signal alerts only enemies within 100 units of the player that are not
        // already alerted.
        if ((withinRadius(GameState.player.posX, GameState.player.posY, 100)) && (!this.alerted))
        {
          playEffect(0, this.posX, this.posY - 60);
          this.moveState = 0;
          triggerAlert(0);
        }
      }

      Actor actor;
      // An actor of kind 0 at the enemy's position deals damage equal to its priority.
      if (((actor = GameState.actorAt(this.posX, this.posY)) != null) && (actor.kind == 0))
        takeDamage(actor.getPriority());

      switch (this.state)
      {
      case 1:
        this.blocked = false;

        if ((this.stepCount != -1) && (!this.chasing))
        {
          if (this.moveState == 0)
          {
            // Takes the next route point as the goal and moves pathIndex2 on before the walk,
            // wrapping to 0 once it reaches the last pair; a 4-entry route alternates 2, 0, 2.
            this.stepTimer = patrolPaths[this.stepCount][this.pathIndex2];
            this.spawnDelay = patrolPaths[this.stepCount][(this.pathIndex2 + 1)];
            this.moveState = findPath(this.posX, this.posY, this.stepTimer, this.spawnDelay);
            this.goalX = this.stepTimer;
            this.goalY = this.spawnDelay;

            if (this.pathIndex2 < patrolPaths[this.stepCount].length - 2)
              this.pathIndex2 += 2;
            else
              this.pathIndex2 = 0;
          }

          if (this.moveState == 1)
            followPath(this.goalX, this.goalY);
        }
        else
        {
          // Off-route movement replans only when the enemy is away from the destination and either
          // has no path or has pathIndex 3.
          if (((this.posX != this.stepTimer) || (this.posY != this.spawnDelay)) && ((this.moveState == 0) || (this.pathIndex == 3)))
          {
            this.moveState = findPath(this.posX, this.posY, this.stepTimer, this.spawnDelay);
            this.goalX = this.stepTimer;
            this.goalY = this.spawnDelay;
          }

          if (this.moveState == 1)
            followPath(this.goalX, this.goalY);
        }
        break;

      case 2:
        this.blocked = false;

        if ((this.animFrame == 1) || (this.animFrame == 2))
        {
          // The counter increments only while attacking is false, so one flag is raised per
          // cooldown period and updateBehavior consumes it.
          if ((this.attacking) || (this.tickCounter++ < this.cooldown))
            break;
          this.attacking = true;
          this.tickCounter = 0;
        }
        break;
      case 3:
        if (this.waitTime > 0)
          break;

        // On the last frame of the attack sequence the enemy pauses for delays[tileIndex] ticks,
        // sets blocked so isFinished reports true, and returns to state 2.
        if (this.frame >= this.frames[this.seqIds[((this.state << 3) + this.spare)]].length - 1)
        {
          this.frame = 0;
          this.waitTime = delays[this.tileIndex];
          this.blocked = true;
          setAction(2);

          break;
        }

        if (this.tick-- <= 0)
        {
          this.tick = this.frameDelay;
          this.frame += 1;
        }

        break;
      // Death: the enemy is reset, an effect is spawned at its position, and the per-type kill
      // tally is counted.
      case 4:
        this.blocked = false;
        reset();
        game.spawnEffect(-1, 0, this.posX, this.posY);
        GameResources.tallies[this.type]++;
      }
    }
    catch (Exception ex)
    {
      // Any exception ends this tick's update after logging, so later steps in the tick are
      // skipped.
      System.out.println("enemy update err---------" + ex + ",,enemy.x=" + this.posX);
    }
  }

  public final boolean isFinished()
  {
    return this.blocked;
  }

  public final int getDamage()
  {
    return offsets[this.tileIndex];
  }

  /**
   * Alerts at most once until alerted is cleared and only while the sprite is idle; the effect is
   * drawn 60 pixels above the feet.
   */
  private void triggerAlert(int effect)
  {
    if ((!this.sprite.isActive()) && (!this.alerted))
    {
      playEffect(effect, this.posX, this.posY - 60);
      this.chasing = true;
      this.alerted = true;
      this.retreatTimer = retreatDurations[this.type];
    }
  }

  final void stop()
  {
    this.state = 0;
  }
}
