/*
 * Base of the game's screens: it holds the state every screen shares (engine, graphics context,
 * text renderer, image tables, text tables, party roster and item bag) and the helpers they call,
 * while subclasses supply key handling, drawing and ticking. Items move between bagItems, where
 * entries with equal ids stack through a count, and the four equipment fields of a unit. The
 * filter methods rebuild listItems from the bag and roster, and the menu drawers read listItems by
 * index. Popups are placed through drawPopupBox, which sets the shared origin that later
 * origin-relative calls read, so it is drawn first in each panel. saveRecord and loadSlot write
 * and read one byte stream whose field order and widths must match exactly, and loadRecords
 * creates the three records they use, while music players are created per track on demand and a
 * pause menu takes over state while remembering the previous one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

abstract class GameScreen
{
  /**
   * Engine shared by all screens. The code below reaches the map screen, main menu, state manager,
   * midlet and the global frameCounter through it, so it must be set before any of those paths
   * run.
   */
  static GameEngine game;
  /**
   * Drawing target for every helper below. Helpers that draw over the full screen reset the clip
   * to 240 by 320 first, because drawImageClipped and drawBox leave it narrowed to their last
   * rectangle.
   */
  static Graphics graphics;
  static TextRenderer textRenderer;
  /**
   * changeState clears this and sets needsRedraw together, so a state change both ends any busy
   * phase and requests a repaint.
   */
  static boolean isBusy;
  static boolean needsRedraw;
  /**
   * Current state of this screen. drawWindow, drawItemStrip and drawScreen branch on it, and the
   * pause menu uses the negative values -20 to -26 while savedState holds the state to return to.
   */
  byte state;
  byte pendingState;
  byte lastInput;
  int frameCounter;
  int animTick;
  int flashTimer;
  static int mode;
  static Image[] panelImages;
  static Image[] iconImages;
  static Image[] buttonImages;
  static Image[] smallImages;
  static Image[] bgImages;
  static Image[] itemImages;
  static Image[] portraitImages;
  /**
   * Encoded text lines handed to textRenderer, addressed as texts[table][entry]. Below, tables 4
   * and 5 are indexed by item id, table 2 by skill id, and tables 0 and 1 by a unit's spriteIndex
   * or classIndex.
   */
  static short[][][] texts;
  /**
   * Wrapped lines per slot, sized by allocLines and filled by setLine. lineHeights holds each
   * slot's lines-per-page count from linesPerPage, not a pixel height, and lineOffsets each slot's
   * starting offset, reset to 0 by every setLine.
   */
  static short[][][] textLines;
  static int[] lineHeights;
  static int[] lineOffsets;
  int extraCount;
  /**
   * Copied into slotTimes on save and restored by loadSlot; drawSaveSlots splits it into three
   * two-digit fields with the divisors 90000, 1500 and 25.
   */
  static long playTime;
  public static boolean soundEnabled;
  static byte lastSelected=-1;
	static byte musicIndex;
	public byte screenKind;
	
	public byte[] directionDeltas = {-1,0,1,0};
	
	/**
	 * Summary of the three save records as read by loadRecords. slotStatus is -1 for an empty
	 * record and otherwise the saved level of the selected unit; the time, unit index and flag
	 * index written by saveRecord follow in the other three arrays.
	 */
	public static byte[] slotStatus = new byte[3];
	public static long[] slotTimes = new long[3];
	public static short[] slotIds = new short[3];
	public static short[] slotFlags = new short[3];
	public static byte slotCursor;
	
  public short cursorIndex;
  public short scrollIndex;
  public byte phase;
  public short pageOffset;
  public short pageSize;
  public byte levelBonus;
  /**
   * One player per track index, created on demand by createPlayer. playMusic closes and clears the
   * previous current track's entry on every switch.
   */
  public static Player[] musicPlayers = new Player[StageData.capacities[12]];
	/**
	 * Index of the track last started, or -1 when none; playMusic uses it to find the player to
	 * close.
	 */
	public static int currentMusic = -1;
	public static int loopCount = 0;
	
	/**
	 * addItem, the filters' bag loops and saveRecord read these slots without null checks, so
	 * every entry must hold a unit; loadSlot fills each one with a fresh PlayerUnit.
	 */
	public static PlayerUnit[] roster = new PlayerUnit[StageData.capacities[4]];
	/**
	 * Roster indexes; only the first rosterSize entries are read by the filters' whole-party mode.
	 */
	public static short[] rosterOrder = new short[StageData.capacities[5]];
	public static int rosterSize;
	public static int rank;
	/**
	 * Roster index of the unit whose tile, facing and level go into the save header; loadSlot
	 * places this unit on the map after re-entering it.
	 */
	public static short selectedUnit;
	public static Item selectedItem;
	public static Item hoverItem;
	/**
	 * Holds Item objects whose count field carries the stack size, capped at 99 when adding.
	 */
	public static Vector bagItems = new Vector();
	/**
	 * Working list rebuilt by the filter methods and appended to by the add...Entry methods; the
	 * item menus draw from it by index.
	 */
	public static Vector listItems = new Vector();
	/**
	 * Static scratch shared by the inventory methods, so each call overwrites what another left;
	 * each of those methods sets currentItem back to null before returning.
	 */
	public static Enumeration iterator;
	public static Item currentItem;
	public static Item itemCursor;
	public static Item equipTarget;
	public byte turnPhase = 0;
	public int lastIndex = -1;
	/**
	 * Set by drawPreview and drawPreviewSlot: true when the chosen item has no description text
	 * laid out in line slot 0.
	 */
	public static boolean noPreview;
  /**
   * Set by setLayout and overwritten with rowsPerPage by drawItemDetail and drawSkillList;
   * drawDetail reads it without setting it, so it keeps whichever value was set last.
   */
  int visibleRows;
  int offsetX;
  int offsetY;
  static int sharedCounter;
  /**
   * Top-left corner and size of the last popup, written by setOrigin through drawPopupBox.
   * Origin-relative drawing reads these, so the popup must be drawn before its contents.
   */
  public static int originX;
  public static int originY;
  public static int panelWidth;
  public static int panelHeight;
  public static int rowsPerPage;
	
	public GameScreen() {
	}
	
  public abstract void setGame(GameEngine game);
  
  public abstract void releaseImages();
  
  public abstract void onStateChanged(byte fromState, byte toState);
  
  /**
   * Returns null instead of throwing when the resource cannot be read (IOException), so callers
   * see a missing image as a null slot, which loadImages will try again on its next call.
   */
  public static Image loadImage(String path)
  {
    Image img=null;
    try
    {
      img = Image.createImage(path);
    }
    catch (IOException ex)
    {
      img = null;
    }
    return img;
  }
  
  /**
   * Drops references to the listed images so they can be collected; negative indices are skipped.
   * loadImages reloads any entry that is null, so the two form a load and release pair.
   */
  public void clearImages( Image[] imageList, int[] indices)
  {
    for (int i = 0; i < indices.length; ++i) {
      if (indices[i] >= 0)
      {
        imageList[indices[i]] = null;
      }
    }
  }
  
  /**
   * Loads each listed index that is not negative and not yet loaded from "/folder/index.png";
   * folder "n" and index 12 give "/n/12.png". A failed load leaves null, so the next call retries
   * it.
   */
  public void loadImages( Image[] imageList, int[] indices, String folder)
  {
    for (int i = 0; i < indices.length; ++i) {
      if (indices[i] >= 0 && imageList[indices[i]] == null)
      {
        imageList[indices[i]] = loadImage(new StringBuffer().append("/").append(folder).append("/").append(indices[i]).append(".png").toString());
      }
    }
  }
  
  public abstract void handleKey( int key);
  
  public abstract void handleKeyRelease( int key);
  
  public abstract void draw();
  
  public abstract void onTick();
  
  public void changeState( byte oldState, byte newState)
  {
    // The hook runs before state is updated, so a subclass still sees the old value in this.state
    // as well as in fromState.
    onStateChanged(oldState, newState);
    this.state = newState;
    GameScreen.isBusy = false;
    GameScreen.needsRedraw = true;
    // Entering state 0 on a screen of kind 0 also resets the map screen, passing -1.
    if ((this.screenKind == 0) && (newState == 0)) {
      game.mapScreen.resetState(-1);
    }
  }
  
  /**
   * Moves a list cursor for four step keys and keeps scrollIndex so the cursor stays inside a
   * window of visibleRows rows. Returns the new cursor; other keys and an empty list (count 0)
   * leave both cursor and scrollIndex unchanged.
   */
  public short moveCursor( int key,  int count,  int visibleRows,  short cursor)
  {
    switch (key)
    {
    // Keys -4 and -2 step forward with wrap-around. With 10 entries and 4 visible rows, from
    // cursor 2 and scroll 0 the cursor becomes 3 and 3 - 0 > 2 sets scroll to 1, keeping a row
    // visible below; stepping onto 9 sets scroll to 6, and wrapping to 0 resets it to 0.
    case -4:
    case -2:
      if (count > 0)
      {
        cursor = (short)((cursor + 1) % count);
        if (cursor == count - 1)
        {
          // Last entry: show the final page, or the top when the list is shorter than the window,
          // where count - visibleRows would be negative.
          this.scrollIndex = (short)(count - visibleRows);
          if (count < visibleRows) {
            this.scrollIndex = 0;
          }
        }
        else if (cursor == 0)
        {
          this.scrollIndex = 0;
        }
        else if (cursor - this.scrollIndex > visibleRows - 2 && this.scrollIndex < count - visibleRows) {
          ++this.scrollIndex;
        }
      }
      break;
    // Keys -3 and -1 step back; adding count before the modulo keeps the result non-negative, so 0
    // wraps to count - 1.
    case -3:
    case -1:
      if (count > 0)
      {
        cursor = (short)((cursor + count - 1) % count);
        if (cursor == 0)
        {
          this.scrollIndex = 0;
        }
        else if (cursor == count - 1)
        {
          this.scrollIndex = (short)(count - visibleRows);
          if (count < visibleRows) {
            this.scrollIndex = 0;
          }
        }
        else if (cursor == (visibleRows < 3 ? this.scrollIndex - 1 : this.scrollIndex) && this.scrollIndex > 0) {
          --this.scrollIndex;
        }
      }
      break;
    default:
      break;
    }
    return cursor;
  }
  
  /**
   * Adds one unit of itemId to the bag. Only the first bag entry with that id is examined; when it
   * does not stack, a fresh Item is appended instead.
   */
  public static void addItem(short itemId)
  {
    boolean isNew	  = true;
    if (GameScreen.bagItems.size() != 0)
    {
      for (iterator = GameScreen.bagItems.elements(); iterator.hasMoreElements(); ) {
        currentItem = (Item)iterator.nextElement();
        if (itemId != currentItem.id) {
          continue;
        }
        // Gear that nobody wears gets its own entry; everything else stacks.
        boolean shouldMerge = false;
        // Types 0 to 7 are the equipment types used throughout this class. The inner loop reads
        // four id fields of every roster slot, so all slots must be filled.
        if (currentItem.type == 0 || currentItem.type == 1 || currentItem.type == 2 || currentItem.type == 3 || currentItem.type == 4 || currentItem.type == 5 || currentItem.type == 6 || currentItem.type == 7) {
          for (int i = 0; i < GameScreen.roster.length; ++i) {
            if (currentItem.id == (GameScreen.roster[i]).weaponId || currentItem.id == (GameScreen.roster[i]).helmetId || currentItem.id == (GameScreen.roster[i]).armorId || currentItem.id == (GameScreen.roster[i]).accessoryId)
            {
              shouldMerge = true;
              break;
            }
          }
        }
        else {
          shouldMerge = true;
        }
        if (shouldMerge)
        {
          isNew = false;
          // At 99 the count stays unchanged while isNew is already false, so the added unit is
          // recorded nowhere.
          if (currentItem.count < 99) {
            ++currentItem.count;
          }
        }
        // The search ends at the first entry with a matching id whether or not it stacked.
        break;
      }
      if (isNew) {
        currentItem = new Item();
        currentItem.setId(itemId);
        GameScreen.bagItems.addElement(currentItem);
      }
    }
    else
    {
      // Empty bag: there is nothing to match, so the new entry is added directly.
      currentItem = new Item();
      currentItem.setId(itemId);
      GameScreen.bagItems.addElement(currentItem);
    }
    currentItem = null;
  }
  
  /**
   * Like addItem but for an existing object. When it stacks, only the existing entry's count grows
   * and inputItem, with any bonuses or sockets it carries, is not kept; otherwise the object
   * itself enters the bag, so the caller should stop sharing it.
   */
  public static void addItemObj(Item inputItem)
  {
    boolean isNew	  = true;
    if (GameScreen.bagItems.size() != 0)
    {
      for (iterator = GameScreen.bagItems.elements(); iterator.hasMoreElements(); ) {
        currentItem = (Item)iterator.nextElement();
        if (inputItem.id != currentItem.id) {
          continue;
        }
        boolean shouldMerge = false;
        // The stacking test uses inputItem's type; the two objects share an id.
        if (inputItem.type == 0 || inputItem.type == 1 || inputItem.type == 2 || inputItem.type == 3 || inputItem.type == 4 || inputItem.type == 5 || inputItem.type == 6 || inputItem.type == 7) {
          for (int i = 0; i < GameScreen.roster.length; ++i) {
            if (inputItem.id == (GameScreen.roster[i]).weaponId || inputItem.id == (GameScreen.roster[i]).helmetId || inputItem.id == (GameScreen.roster[i]).armorId || inputItem.id == (GameScreen.roster[i]).accessoryId)
            {
              shouldMerge = true;
              break;
            }
          }
        }
        else {
          shouldMerge = true;
        }
        if (shouldMerge)
        {
          isNew = false;
          if (currentItem.count < 99) {
            ++currentItem.count;
          }
        }
        break;
      }
      if (isNew) {
        GameScreen.bagItems.addElement(inputItem);
      }
    }
    else
    {
      GameScreen.bagItems.addElement(inputItem);
    }
    currentItem = null;
  }
  
  /**
   * Removes one unit of the first bag entry with itemId: the count drops when above 1, otherwise
   * the entry leaves the Vector. An id that is not present changes nothing.
   */
  public static void removeItem( short itemId)
  {
    for (iterator = GameScreen.bagItems.elements(); iterator.hasMoreElements(); ) {
      currentItem = (Item)iterator.nextElement();
      if (itemId == currentItem.id)
      {
        if (currentItem.count > 1) {
          --currentItem.count;
        }
        else {
          GameScreen.bagItems.removeElement(currentItem);
        }
        // Leaving the loop at once means the enumeration is never advanced after removeElement has
        // shifted the Vector's contents.
        break;
      }
    }
    currentItem = null;
  }
  
  /**
   * Same as removeItem but matches the exact object, so two stacks with the same id are told
   * apart.
   */
  public static void removeItemObj( Item inputItem)
  {
    for (iterator = GameScreen.bagItems.elements(); iterator.hasMoreElements(); ) {
      currentItem = (Item)iterator.nextElement();
      if (inputItem == currentItem)
      {
        if (currentItem.count > 1) {
          --currentItem.count;
        }
        else {
          GameScreen.bagItems.removeElement(currentItem);
        }
        break;
      }
    }
    currentItem = null;
  }
  
  /**
   * Identity test, not id: a separate Item with an equal id is not found.
   */
  public static boolean containsItem( Item targetItem)
  {
    for (iterator = GameScreen.bagItems.elements(); iterator.hasMoreElements(); ) {
      currentItem = (Item)iterator.nextElement();
      if (targetItem == currentItem)
      {
        currentItem = null;
        return true;
      }
    }
    currentItem = null;
    return false;
  }
  
  /**
   * Rebuilds listItems with weapon choices. With n roster slots: slot below n lists that unit's
   * options; n lists the weapons of party members whose weaponItemId differs from weaponId plus
   * bag weapons no unit has as weaponId; n+1 only those bag weapons; n+2 bag weapons with a free
   * socket; n+3 bag weapons with a used socket. Larger values leave the list empty.
   */
  public static void filterWeaponSlot( int slot)
  {
    boolean isRemovable = false;
    if (!GameScreen.listItems.isEmpty()) {
      GameScreen.listItems.removeAllElements();
    }
    // The enumeration is taken before roster entries are added, but those go to listItems, not
    // bagItems, so it stays valid.
    iterator = GameScreen.bagItems.elements();
    if (slot < GameScreen.roster.length)
    {
      if (GameScreen.roster[slot] != null && GameScreen.roster[slot].weapon != null)
      {
        // When the worn id differs from weaponId, a fresh Item built from weaponId heads the list
        // ahead of the worn object.
        if (GameScreen.roster[slot].weaponItemId != GameScreen.roster[slot].weaponId)
        {
          currentItem = new Item();
          currentItem.setId(GameScreen.roster[slot].weaponId);
          GameScreen.listItems.addElement(currentItem);
        }
        GameScreen.listItems.addElement(GameScreen.roster[slot].weapon);
      }
    }
    else if (slot == GameScreen.roster.length) {
      for (int i = 0; i < GameScreen.rosterSize; ++i) {
        if (GameScreen.roster[GameScreen.rosterOrder[i]] != null && GameScreen.roster[GameScreen.rosterOrder[i]].weaponItemId != GameScreen.roster[GameScreen.rosterOrder[i]].weaponId) {
          GameScreen.listItems.addElement(GameScreen.roster[GameScreen.rosterOrder[i]].weapon);
        }
      }
    }
    while (iterator.hasMoreElements()) {
      currentItem = (Item)iterator.nextElement();
      if (slot < GameScreen.roster.length) {
        // Per-unit mode: bag items of this unit's weaponSlot type, except those whose id is the
        // unit's weaponId.
        if (currentItem.type == GameScreen.roster[slot].weaponSlot && currentItem.id != GameScreen.roster[slot].weaponId) {
          GameScreen.listItems.addElement(currentItem);
        }
      }
      else if (slot <= GameScreen.roster.length + 1) {
        // isRemovable turns true when some unit's weaponId equals the item's id; only items no
        // unit has as weaponId are listed.
        if (currentItem.type == 0 || currentItem.type == 1 || currentItem.type == 2) {
          isRemovable = false;
          for (int i = 0; i < GameScreen.roster.length; ++i) {
            if (currentItem.id == (GameScreen.roster[i]).weaponId) {
              isRemovable = true;
              break;
            }
          }
          if (!isRemovable) {
            GameScreen.listItems.addElement(currentItem);
          }
        }
      }
      else if (slot == GameScreen.roster.length + 2) {
        if (currentItem.type == 0 || currentItem.type == 1 || currentItem.type == 2) {
          // A socket counts as free when maxSockets is positive and usedSockets is below it.
          if (currentItem.maxSockets > 0 && currentItem.usedSockets < currentItem.maxSockets) {
            GameScreen.listItems.addElement(currentItem);
          }
        }
      }
      else if (slot == GameScreen.roster.length + 3 && (currentItem.type == 0 || currentItem.type == 1 || currentItem.type == 2) && currentItem.usedSockets > 0) {
        GameScreen.listItems.addElement(currentItem);
      }
    }
    currentItem = null;
  }
  
  /**
   * Same slot modes as filterWeaponSlot, for helmet fields and item types 3 and 4.
   */
  public static void filterHelmetSlot( int slot)
  {
    boolean isEquippedElsewhere = false;
    if (!GameScreen.listItems.isEmpty()) {
      GameScreen.listItems.removeAllElements();
    }
    iterator = GameScreen.bagItems.elements();
    if (slot < GameScreen.roster.length) {
      if (GameScreen.roster[slot] != null && GameScreen.roster[slot].helmet != null) {
        if (GameScreen.roster[slot].helmetItemId != GameScreen.roster[slot].helmetId) {
          currentItem = new Item();
          currentItem.setId(GameScreen.roster[slot].helmetId);
          GameScreen.listItems.addElement(currentItem);
        }
        GameScreen.listItems.addElement(GameScreen.roster[slot].helmet);
      }
    }
    else if (slot == GameScreen.roster.length) {
      for (int i = 0; i < GameScreen.rosterSize; ++i) {
        if (GameScreen.roster[GameScreen.rosterOrder[i]] != null && GameScreen.roster[GameScreen.rosterOrder[i]].helmetItemId != GameScreen.roster[GameScreen.rosterOrder[i]].helmetId) {
          GameScreen.listItems.addElement(GameScreen.roster[GameScreen.rosterOrder[i]].helmet);
        }
      }
    }
    while (iterator.hasMoreElements()) {
      currentItem = (Item)iterator.nextElement();
      if (slot < GameScreen.roster.length) {
        if (currentItem.type == GameScreen.roster[slot].helmetSlot && currentItem.id != GameScreen.roster[slot].helmetId) {
          GameScreen.listItems.addElement(currentItem);
        }
      }
      else if (slot <= GameScreen.roster.length + 1) {
        // Unlike the per-unit mode, which compares with helmetSlot, these modes test types 3 and 4
        // directly.
        if (currentItem.type == 3 || currentItem.type == 4) {
          isEquippedElsewhere = false;
          for (int i = 0; i < GameScreen.roster.length; ++i) {
            if (currentItem.id == (GameScreen.roster[i]).helmetId) {
              isEquippedElsewhere = true;
              break;
            }
          }
          if (!isEquippedElsewhere) {
            GameScreen.listItems.addElement(currentItem);
          }
        }
      }
      else if (slot == GameScreen.roster.length + 2) {
        if (currentItem.type == 3 || currentItem.type == 4) {
          if (currentItem.maxSockets > 0 && currentItem.usedSockets < currentItem.maxSockets) {
            GameScreen.listItems.addElement(currentItem);
          }
        }
      }
      else if (slot == GameScreen.roster.length + 3) {
        if ((currentItem.type == 3 || currentItem.type == 4) && currentItem.usedSockets > 0) {
          GameScreen.listItems.addElement(currentItem);
        }
      }
    }
    currentItem = null;
  }
  
  /**
   * Same slot modes as filterWeaponSlot, for armor fields and item types 5 and 6.
   */
  public static void filterArmorSlot( int slot)
  {
    boolean isRemovable = false;
    if (!GameScreen.listItems.isEmpty()) {
      GameScreen.listItems.removeAllElements();
    }
    iterator = GameScreen.bagItems.elements();
    if (slot < GameScreen.roster.length) {
      if (GameScreen.roster[slot] != null && GameScreen.roster[slot].armor != null) {
        if (GameScreen.roster[slot].armorItemId != GameScreen.roster[slot].armorId) {
          currentItem = new Item();
          currentItem.setId(GameScreen.roster[slot].armorId);
          GameScreen.listItems.addElement(currentItem);
        }
        GameScreen.listItems.addElement(GameScreen.roster[slot].armor);
      }
    }
    else if (slot == GameScreen.roster.length) {
      for (int i = 0; i < GameScreen.rosterSize; ++i) {
        if (GameScreen.roster[GameScreen.rosterOrder[i]] != null && GameScreen.roster[GameScreen.rosterOrder[i]].armorItemId != GameScreen.roster[GameScreen.rosterOrder[i]].armorId) {
          GameScreen.listItems.addElement(GameScreen.roster[GameScreen.rosterOrder[i]].armor);
        }
      }
    }
    while (iterator.hasMoreElements()) {
      currentItem = (Item)iterator.nextElement();
      if (slot < GameScreen.roster.length) {
        if (currentItem.type == GameScreen.roster[slot].armorSlot && currentItem.id != GameScreen.roster[slot].armorId) {
          GameScreen.listItems.addElement(currentItem);
        }
      }
      else if (slot <= GameScreen.roster.length + 1) {
        if (currentItem.type == 5 || currentItem.type == 6) {
          isRemovable = false;
          for (int i = 0; i < GameScreen.roster.length; ++i) {
            if (currentItem.id == (GameScreen.roster[i]).armorId) {
              isRemovable = true;
              break;
            }
          }
          if (!isRemovable) {
            GameScreen.listItems.addElement(currentItem);
          }
        }
      }
      else if (slot == GameScreen.roster.length + 2) {
        if (currentItem.type == 5 || currentItem.type == 6) {
          if (currentItem.maxSockets > 0 && currentItem.usedSockets < currentItem.maxSockets) {
            GameScreen.listItems.addElement(currentItem);
          }
        }
      }
      else if (slot == GameScreen.roster.length + 3) {
        if ((currentItem.type == 5 || currentItem.type == 6) && currentItem.usedSockets > 0) {
          GameScreen.listItems.addElement(currentItem);
        }
      }
    }
    currentItem = null;
  }
  
  /**
   * Same slot modes as filterWeaponSlot, for accessory fields and item type 7.
   */
  public static void filterAccessorySlot( int slot)
  {
    boolean isRemovable = false;
    if (!GameScreen.listItems.isEmpty()) {
      GameScreen.listItems.removeAllElements();
    }
    iterator = GameScreen.bagItems.elements();
    if (slot < GameScreen.roster.length) {
      if (GameScreen.roster[slot] != null && GameScreen.roster[slot].accessory != null) {
        if (GameScreen.roster[slot].accessoryItemId != GameScreen.roster[slot].accessoryId) {
          currentItem = new Item();
          currentItem.setId(GameScreen.roster[slot].accessoryId);
          GameScreen.listItems.addElement(currentItem);
        }
        GameScreen.listItems.addElement(GameScreen.roster[slot].accessory);
      }
    }
    else if (slot == GameScreen.roster.length) {
      for (int i = 0; i < GameScreen.rosterSize; ++i) {
        if (GameScreen.roster[GameScreen.rosterOrder[i]] != null && GameScreen.roster[GameScreen.rosterOrder[i]].accessoryItemId != GameScreen.roster[GameScreen.rosterOrder[i]].accessoryId) {
          GameScreen.listItems.addElement(GameScreen.roster[GameScreen.rosterOrder[i]].accessory);
        }
      }
    }
    while (iterator.hasMoreElements()) {
      currentItem = (Item)iterator.nextElement();
      if (slot < GameScreen.roster.length) {
        if (currentItem.type == GameScreen.roster[slot].accessorySlot && currentItem.id != GameScreen.roster[slot].accessoryId) {
          GameScreen.listItems.addElement(currentItem);
        }
      }
      else if (slot <= GameScreen.roster.length + 1) {
        if (currentItem.type == 7) {
          isRemovable = false;
          for (int i = 0; i < GameScreen.roster.length; ++i) {
            if (currentItem.id == (GameScreen.roster[i]).accessoryId) {
              isRemovable = true;
              break;
            }
          }
          if (!isRemovable) {
            GameScreen.listItems.addElement(currentItem);
          }
        }
      }
      else if (slot == GameScreen.roster.length + 2) {
        if (currentItem.type == 7) {
          if (currentItem.maxSockets > 0 && currentItem.usedSockets < currentItem.maxSockets) {
            GameScreen.listItems.addElement(currentItem);
          }
        }
      }
      else if (slot == GameScreen.roster.length + 3 && currentItem.type == 7 && currentItem.usedSockets > 0) {
        GameScreen.listItems.addElement(currentItem);
      }
    }
    currentItem = null;
  }
  
  /**
   * Rebuilds listItems from the bag by type: kind 0 takes types 13 to 16 together, kinds 1 to 4
   * take type 12 + kind alone (kind 3 gives type 15), and any other kind leaves the list empty.
   * Bag order is kept.
   */
  public static void filterByKind( int kind)
  {
    if (!GameScreen.listItems.isEmpty()) {
      GameScreen.listItems.removeAllElements();
    }
    for (int i = 0; i < GameScreen.bagItems.size(); ++i) {
      currentItem = (Item)GameScreen.bagItems.elementAt(i);
      switch (kind) {
      case 0:
        if (currentItem.type == 13 || currentItem.type == 14 || currentItem.type == 15 || currentItem.type == 16) {
          GameScreen.listItems.addElement(currentItem);
        }
        break;
      case 1:
        if (currentItem.type == 13) {
          GameScreen.listItems.addElement(currentItem);
        }
        break;
      case 2:
        if (currentItem.type == 14) {
          GameScreen.listItems.addElement(currentItem);
        }
        break;
      case 3:
        if (currentItem.type == 15) {
          GameScreen.listItems.addElement(currentItem);
        }
        break;
      case 4:
        if (currentItem.type == 16) {
          GameScreen.listItems.addElement(currentItem);
        }
        break;
      default:
        break;
      }
    }
    currentItem = null;
  }
  
  /**
   * Rebuilds listItems with the bag items of type 12 only; indexed access leaves the shared
   * iterator untouched.
   */
  public static void filterKind12()
  {
    if (!GameScreen.listItems.isEmpty()) {
      GameScreen.listItems.removeAllElements();
    }
    for (int i = 0; i < GameScreen.bagItems.size(); ++i) {
      currentItem = (Item)GameScreen.bagItems.elementAt(i);
      switch (currentItem.type) {
      case 12:
        GameScreen.listItems.addElement(currentItem);
        break;
      default:
        break;
      }
    }
    currentItem = null;
  }
  
  /**
   * Rebuilds listItems with the bag items of type 17 only, in bag order.
   */
  public static void filterKind17()
  {
    if (!GameScreen.listItems.isEmpty()) {
      GameScreen.listItems.removeAllElements();
    }
    for (int i = 0; i < GameScreen.bagItems.size(); ++i) {
      currentItem = (Item)GameScreen.bagItems.elementAt(i);
      switch (currentItem.type) {
      case 17:
        GameScreen.listItems.addElement(currentItem);
        break;
      default:
        break;
      }
    }
    currentItem = null;
  }
  
  /**
   * Rebuilds listItems with bag items of types 8 to 11, the same group addUsableEntry accepts.
   */
  public static void filterKind8to11()
  {
    if (!GameScreen.listItems.isEmpty()) {
      GameScreen.listItems.removeAllElements();
    }
    for (int i = 0; i < GameScreen.bagItems.size(); ++i) {
      currentItem = (Item)GameScreen.bagItems.elementAt(i);
      switch (currentItem.type) {
      case 8:
      case 9:
      case 10:
      case 11:
        GameScreen.listItems.addElement(currentItem);
        break;
      default:
        break;
      }
    }
    currentItem = null;
  }
  
  /**
   * itemData[0] is the id and itemData[1] the type. A fresh Item is appended without clearing
   * listItems, so several calls build one list. The other add...Entry methods below use the same
   * groups as the filters above.
   */
  public static void addWeaponEntry( short[] itemData)
  {
    if (itemData[1] == 0 || itemData[1] == 1 || itemData[1] == 2) {
      currentItem = new Item();
      currentItem.setId(itemData[0]);
      GameScreen.listItems.addElement(currentItem);
    }
    currentItem = null;
  }
  
  public static void addHelmetEntry( short[] itemData)
  {
    if (itemData[1] == 3 || itemData[1] == 4) {
      currentItem = new Item();
      currentItem.setId(itemData[0]);
      GameScreen.listItems.addElement(currentItem);
    }
    currentItem = null;
  }
  
  public static void addArmorEntry( short[] itemData)
  {
    if (itemData[1] == 5 || itemData[1] == 6) {
      currentItem = new Item();
      currentItem.setId(itemData[0]);
      GameScreen.listItems.addElement(currentItem);
    }
    currentItem = null;
  }
  
  public static void addAccessoryEntry( short[] itemData)
  {
    if (itemData[1] == 7) {
      currentItem = new Item();
      currentItem.setId(itemData[0]);
      GameScreen.listItems.addElement(currentItem);
    }
    currentItem = null;
  }
  
  public static void addUsableEntry( short[] itemData)
  {
    if (itemData[1] == 8 || itemData[1] == 9 || itemData[1] == 10 || itemData[1] == 11) {
      currentItem = new Item();
      currentItem.setId(itemData[0]);
      GameScreen.listItems.addElement(currentItem);
    }
    currentItem = null;
  }
  
  public static void addGemEntry( short[] itemData)
  {
    if (itemData[1] == 13 || itemData[1] == 14 || itemData[1] == 15 || itemData[1] == 16) {
      currentItem = new Item();
      currentItem.setId(itemData[0]);
      GameScreen.listItems.addElement(currentItem);
    }
    currentItem = null;
  }
  
  /**
   * Type 12 is also the type whose hp and mp values applyItemEffects subtracts instead of adding.
   */
  public static void addHarmfulEntry( short[] itemData)
  {
    if (itemData[1] == 12) {
      currentItem = new Item();
      currentItem.setId(itemData[0]);
      GameScreen.listItems.addElement(currentItem);
    }
    currentItem = null;
  }
  
  /**
   * Equips inputItem on MapScreen.focusCard. The slot is the first of weapon, helmet, armor or
   * accessory whose slot type equals the item type. An item matching none of them assigns nothing,
   * but its bonuses are still added and it still leaves the bag.
   */
  public static void equipItem( Item inputItem)
  {
    Item oldItem = null;
    Item bagItem = inputItem;
    // One unit of a stack is worn as its own piece, so the worn item and the bag entry never share
    // state.
    if (inputItem.count > 1)
    {
      inputItem = new Item();
      inputItem.setId(bagItem.id);
    }
    if (inputItem.type == MapScreen.focusCard.weaponSlot)
    {
      oldItem = MapScreen.focusCard.weapon;
      MapScreen.focusCard.weapon = inputItem;
      MapScreen.focusCard.weaponItemId = inputItem.id;
    }
    else if (inputItem.type == MapScreen.focusCard.helmetSlot)
    {
      oldItem = MapScreen.focusCard.helmet;
      MapScreen.focusCard.helmet = inputItem;
      MapScreen.focusCard.helmetItemId = inputItem.id;
    }
    else if (inputItem.type == MapScreen.focusCard.armorSlot)
    {
      oldItem = MapScreen.focusCard.armor;
      MapScreen.focusCard.armor = inputItem;
      MapScreen.focusCard.armorItemId = inputItem.id;
    }
    else if (inputItem.type == MapScreen.focusCard.accessorySlot)
    {
      oldItem = MapScreen.focusCard.accessory;
      MapScreen.focusCard.accessory = inputItem;
      MapScreen.focusCard.accessoryItemId = inputItem.id;
    }
    // The replaced piece returns to the bag through addItemObj, where it may merge into an
    // existing stack, and its bonuses come off the unit's stats before the new piece's bonuses are
    // added.
    if (oldItem != null)
    {
      addItemObj(oldItem);
      MapScreen.focusCard.maxHp -= oldItem.hpBonus;
      MapScreen.focusCard.maxMp -= oldItem.mpBonus;
      MapScreen.focusCard.strength -= oldItem.strBonus;
      MapScreen.focusCard.defense -= oldItem.defBonus;
      MapScreen.focusCard.agility -= oldItem.agiBonus;
      MapScreen.focusCard.intellect -= oldItem.intBonus;
      MapScreen.focusCard.speed -= oldItem.spdBonus;
      MapScreen.focusCard.luck -= oldItem.luckBonus;
      // Removing a type 7 piece clears accessoryLevel and takes its levelBonus out of
      // accessoryPoints; the new piece's values are applied further down.
      if (oldItem.type == 7)
      {
        MapScreen.focusCard.accessoryLevel = 0;
        MapScreen.focusCard.accessoryPoints -= oldItem.levelBonus;
      }
    }
    // Removal is by identity, so bagItem must be the bag object itself. A copy would leave the
    // bag unchanged.
    removeItemObj(bagItem);
    MapScreen.focusCard.maxHp += inputItem.hpBonus;
    MapScreen.focusCard.maxMp += inputItem.mpBonus;
    MapScreen.focusCard.strength += inputItem.strBonus;
    MapScreen.focusCard.defense += inputItem.defBonus;
    MapScreen.focusCard.agility += inputItem.agiBonus;
    MapScreen.focusCard.intellect += inputItem.intBonus;
    MapScreen.focusCard.speed += inputItem.spdBonus;
    MapScreen.focusCard.luck += inputItem.luckBonus;
    if (inputItem.type == 7)
    {
      MapScreen.focusCard.accessoryLevel = inputItem.equipLevel;
      MapScreen.focusCard.accessoryPoints += inputItem.levelBonus;
    }
    // Clamping after recalcStats keeps hp and mp within the new maxima: a swap that lowers maxHp
    // from 120 to 100 turns hp 110 into 100.
    MapScreen.focusCard.recalcStats();
    MapScreen.focusCard.hp = Math.max(0, Math.min(MapScreen.focusCard.hp, MapScreen.focusCard.maxHp));
    MapScreen.focusCard.mp = (short)Math.max(0, Math.min(MapScreen.focusCard.mp, MapScreen.focusCard.maxMp));
  }
  
  /**
   * Applies one item to each target in the Vector, then removes a single unit of it from the bag
   * by id, once, however many targets there were, including none.
   */
  public static void applyItemEffects( Vector targets,  Item item)
  {
    for (int i = 0; i < targets.size(); ++i)
    {
      BattleUnit targetUnit	 = (BattleUnit)targets.elementAt(i);
      // Type 11 marks the target knocked out; the hp and mp changes below still apply.
      if (item.type == 11) {
        targetUnit.knockedOut = true;
      }
      // Type 10 raises maxima and stats permanently; side 0 units are PlayerUnits, which
      // recalculate their derived values afterwards.
      if (item.type == 10)
      {
        if (item.hpBonus != 0) {
          targetUnit.maxHp += item.hpBonus;
        }
        if (item.mpBonus != 0) {
          targetUnit.maxMp += item.mpBonus;
        }
        if (item.strBonus != 0) {
          targetUnit.strength += item.strBonus;
        }
        if (item.defBonus != 0) {
          targetUnit.defense += item.defBonus;
        }
        if (item.agiBonus != 0) {
          targetUnit.agility += item.agiBonus;
        }
        if (item.intBonus != 0) {
          targetUnit.intellect += item.intBonus;
        }
        if (item.spdBonus != 0) {
          targetUnit.speed += item.spdBonus;
        }
        if (item.luckBonus != 0) {
          targetUnit.luck += item.luckBonus;
        }
        if (targetUnit.side == 0) {
          ((PlayerUnit)targetUnit).recalcStats();
        }
      }
      // Type 12 subtracts its hp and mp values and every other type adds them; the clamp then
      // keeps hp between 0 and maxHp. Type 12 with hpBonus 30 on hp 20 gives -10, clamped to 0.
      targetUnit.hp += ((item.type == 12) ? -item.hpBonus : item.hpBonus);
      targetUnit.mp += ((item.type == 12) ? -item.mpBonus : item.mpBonus);
      targetUnit.hp = Math.max(0, Math.min(targetUnit.hp, targetUnit.maxHp));
      targetUnit.mp = (short) Math.max(0, Math.min(targetUnit.mp, targetUnit.maxMp));
    }
    removeItem(item.id);
  }
  
  /**
   * Acts only while usedSockets is below maxSockets. A fresh Item built from socketItem's id goes
   * into sockets[slotIndex], its bonuses are added to the host, its equipLevel replaces the host's
   * so the last socketed one wins, and its levelBonus is summed; one unit of socketItem then
   * leaves the bag by identity.
   */
  public static void attachSocketItem( Item item,  int slotIndex,  Item socketItem)
  {
    if (item.usedSockets < item.maxSockets)
    {
      ++item.usedSockets;
      Item newItem	 = new Item();
      newItem.setId(socketItem.id);
      item.sockets[slotIndex] = newItem;
      
      item.hpBonus += item.sockets[slotIndex].hpBonus;
      item.mpBonus += item.sockets[slotIndex].mpBonus;
      item.strBonus += item.sockets[slotIndex].strBonus;
      item.defBonus += item.sockets[slotIndex].defBonus;
      item.agiBonus += item.sockets[slotIndex].agiBonus;
      item.intBonus += item.sockets[slotIndex].intBonus;
      item.spdBonus += item.sockets[slotIndex].spdBonus;
      item.luckBonus += item.sockets[slotIndex].luckBonus;
      
      item.equipLevel = item.sockets[slotIndex].equipLevel;
      item.levelBonus += item.sockets[slotIndex].levelBonus;
      removeItemObj(socketItem);
    }
  }
  
  /**
   * Reverses attachSocketItem for sockets[slotIndex], which must hold an item. Each bonus is
   * floored at 0, so host strBonus 5 minus socket strBonus 8 gives 0, not -3; equipLevel returns
   * to 0 only when the last socket empties, and the socketed item goes back to the bag, possibly
   * onto an existing stack.
   */
  public static void detachSocketItem( Item item,  int slotIndex)
  {
    if (item.usedSockets > 0)
    {
      --item.usedSockets;
      
      item.hpBonus = (short)Math.max(0, item.hpBonus - item.sockets[slotIndex].hpBonus);
      
      item.mpBonus = (short)Math.max(0, item.mpBonus - item.sockets[slotIndex].mpBonus);
      
      item.strBonus = (short)Math.max(0, item.strBonus - item.sockets[slotIndex].strBonus);
      
      item.defBonus = (short)Math.max(0, item.defBonus - item.sockets[slotIndex].defBonus);
      
      item.agiBonus = (short)Math.max(0, item.agiBonus - item.sockets[slotIndex].agiBonus);
      
      item.intBonus = (short)Math.max(0, item.intBonus - item.sockets[slotIndex].intBonus);
      
      item.spdBonus = (short)Math.max(0, item.spdBonus - item.sockets[slotIndex].spdBonus);
      
      item.luckBonus = (short)Math.max(0, item.luckBonus - item.sockets[slotIndex].luckBonus);
      
      if (item.usedSockets == 0) {
        item.equipLevel = 0;
      }
      item.levelBonus = (byte)Math.max(0, item.levelBonus - item.sockets[slotIndex].levelBonus);
      
      addItemObj(item.sockets[slotIndex]);
      item.sockets[slotIndex] = null;
    }
  }
  
  /**
   * Sums computeEffect over the skill's effects whose definition has effectKind 1, where
   * effects[i][0] picks the definition and effects[i][1] is passed on. The target's hp rises by
   * the sum, capped at maxHp, and the caster pays mpCost floored at 0; effects of 15 and 10 on hp
   * 80 of 100 give 100.
   */
  public  void applySkill( BattleUnit caster,  BattleUnit target,  int abilityId)
  {
    int totalEffect	  = 0;
    for (int i = 0; i < StageData.skills[abilityId].effectCount; ++i) {
      if (StageData.effectDefs[StageData.skills[abilityId].effects[i][0]].effectKind == 1) {
        totalEffect += BattleMath.computeEffect(caster, StageData.skills[abilityId].effects[i][1]);
      }
    }
    target.hp = Math.min(target.maxHp, target.hp + totalEffect);
    caster.mp = (short)Math.max(0, caster.mp - StageData.skills[abilityId].mpCost);
  }
  
  /**
   * Any anchorMode but 0 draws with Graphics.HCENTER | Graphics.TOP, and 0 is treated by MIDP as
   * TOP | LEFT.
   */
  public static void drawText( String text,  int color,  Font font,  int x,  int y,  int anchorMode)
  {
    // The full-screen clip comes first, because an earlier clipped draw may have left a small
    // rectangle that would hide the text.
    GameScreen.graphics.setClip(0, 0, 240, 320);
    GameScreen.graphics.setColor(color);
    GameScreen.graphics.setFont(font);
    if (anchorMode == 0) {
      GameScreen.graphics.drawString(text, x, y, 0);
    }
    else {
      GameScreen.graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }
  }
  
  /**
   * Draws line slot lineIndex inside a box: align 0 anchors at x, any other value at the box
   * centre. The vertical offset centres one 16-px line, or lineHeights[lineIndex] lines when the
   * text wrapped; height 30 with one line gives y + (30 - 16)/2 + 2 = y + 9.
   */
  public static void drawTextBox( int x,  int y,  int width,  int height,  int lineIndex,  int align,  int drawMode,  int drawFlags,  int color)
  {
    GameScreen.textRenderer.drawText(GameScreen.textLines[lineIndex], GameScreen.lineHeights[lineIndex], GameScreen.lineOffsets[lineIndex], (align == 0) ? x : (x + width / 2), y + (height - ((GameScreen.textLines[lineIndex].length > 1) ? GameScreen.lineHeights[lineIndex] : 1 ) * 16) / 2 + 2, align, drawMode, drawFlags, color);
  }
  
  public static void fillRoundRect( int color,  int x,  int y,  int width,  int height,  int arcW,  int arcH)
  {
    GameScreen.graphics.setClip(0, 0, 240, 320);
    GameScreen.graphics.setColor(color);
    GameScreen.graphics.fillRoundRect(x, y, width, height, arcW, arcH);
  }
  
  /**
   * align 0 takes x as the left edge; any other value centres the rectangle on x, so width 100 at
   * x 120 fills from 70.
   */
  public static void fillRectAligned( int color,  int x,  int y,  int width,  int height,  int align)
  {
    GameScreen.graphics.setClip(0, 0, 240, 320);
    GameScreen.graphics.setColor(color);
    if (align == 0) {
      GameScreen.graphics.fillRect(x, y, width, height);
    }
    else {
      GameScreen.graphics.fillRect(x - width / 2, y, width, height);
    }
  }
  
  /**
   * Layered frame: a filled inner area, three outlines inset by 0, 2 and 1 px, and four 14-by-14
   * corners cut from quadrants of iconImages[8] with source offsets 0 or 14. The frame starts 5 px
   * below y and ends 5 px above y + height.
   */
  public void drawPanel( int x,  int y,  int width,  int height)
  {
    drawBox(true, 3442306, x + 3, y + 8, width - 6, height - 16);
    drawBox(false, 1132870, x, y + 5, width, height - 10);
    drawBox(false, 1132870, x + 2, y + 7, width - 4, height - 14);
    drawBox(false, 9294245, x + 1, y + 6, width - 2, height - 12);
    drawImageClipped(GameScreen.iconImages[8], x, y + 5, 14, 14, 0, 0);
    drawImageClipped(GameScreen.iconImages[8], x + width - 14, y + 5, 14, 14, 14, 0);
    drawImageClipped(GameScreen.iconImages[8], x, y + height - 14 - 5, 14, 14, 0, 14);
    drawImageClipped(GameScreen.iconImages[8], x + width - 14, y + height - 14 - 5, 14, 14, 14, 14);
  }
  
  /**
   * Strip across the screen at y 142 with text centred at x 120; for screen kind 0 in states 42,
   * 49, 25 or 26 arrows are added at both ends.
   */
  public void drawItemStrip( short[] itemData)
  {
    drawFramedPanel(GameScreen.iconImages[8], 3106743, 0, 142, 240, 36);
    GameScreen.textRenderer.drawText(itemData, 120, 154, 2, 1, 1, 16309248);
    if (this.screenKind == 0 && (this.state == 42 || this.state == 49 || this.state == 25 || this.state == 26))
    {
      drawArrow(0, 154, (byte)0);
      drawArrow(228, 154, (byte)1);
    }
  }
  
  /**
   * Centres a block of 16-px lines vertically. With 3 lines the panel is 68 high at y (320 - 68)/2
   * = 126 and the first line sits at (320 - 48)/2 + 2 = 138.
   */
  public void drawItemList( short[][] itemData)
  {
    drawFramedPanel(GameScreen.iconImages[8], 3106743, 0, (320 - itemData.length * 16 - 20) / 2, 240, itemData.length * 16 + 20);
    for (int i = 0; i < itemData.length; ++i) {
      GameScreen.textRenderer.drawText(itemData[i], 120, (320 - itemData.length * 16) / 2 + 2 + i * 16, 2, 1, 1, 16309248);
    }
  }
  
  /**
   * Units on side 0 take their label from text table 0 and all others from table 1, both indexed
   * by spriteIndex.
   */
  public void drawUnitIcon( int x,  int y,  BattleUnit target)
  {
    if (target.side == 0) {
      GameScreen.textRenderer.drawText(GameScreen.texts[0][target.spriteIndex], x, y, 0, 0, 0, 16750080);
    }
    else {
      GameScreen.textRenderer.drawText(GameScreen.texts[1][target.spriteIndex], x, y, 0, 0, 0, 16750080);
    }
  }
  
  /**
   * The small face is an 18-px row of a strip. The large face is only for players, drawn
   * mirrored.
   */
  public void drawUnitFace( int x,  int y,  BattleUnit target,  boolean large)
  {
    if (large == false) {
      drawImageClipped(GameScreen.iconImages[1], x, y, 52, 18, 0, 18 * target.portraitRow);
    }
    else if (target.side == 0) {
      // drawRegion honours the current clip, so it is reset to the whole screen first.
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.drawRegion(((PlayerUnit) target).faceImage, 0, 0, 86, 130, Sprite.TRANS_MIRROR, x, y, 0);
    }
  }
  
  /**
   * Fits rows of rowHeight into height and centres the item horizontally, never left of 0, and the
   * leftover height vertically. Width 156, height 100, item width 156 and row 32 give 3 rows,
   * offsetX 0 and offsetY (100 % 32)/2 = 2.
   */
  public void setLayout( int width,  int height,  int itemWidth,  int rowHeight)
  {
    visibleRows = height / rowHeight;
    offsetX = (width - itemWidth) / 2 < 0 ? 0 : (width - itemWidth) / 2;
    offsetY = height % rowHeight / 2;
  }
  
  /**
   * Wraps text to width for slot index and stores how many lines fit in height; allocLines must
   * already have sized the arrays beyond index.
   */
  public void setLine( short[] text, int width, int height,  int index)
  {
    textLines[index] = GameScreen.textRenderer.wrapLines(text, width);
    GameScreen.lineHeights[index] = GameScreen.textRenderer.linesPerPage(height);
    GameScreen.lineOffsets[index] = 0;
  }
  
  /**
   * Replaces all three line arrays, discarding every slot laid out before.
   */
  public void allocLines( int maxLines)
  {
    textLines = new short[maxLines][][];
    GameScreen.lineHeights = new int[maxLines];
    GameScreen.lineOffsets = new int[maxLines];
  }
  
  /**
   * Draws count rows of 32 px from line slots scroll to scroll + count - 1, which setLine must
   * have filled. The row at cursor - scroll gets a 156-px highlight, text centred at offset 78,
   * and a pointer that shifts 1 px every 3 frames.
   */
  public void drawScrollList( int x, int y,  int count,  int cursor,  int scroll,  short[][] entries)
  {
    for (int i = 0; i < count; ++i) {
      if (i == cursor - scroll) {
        fillRectAligned(2251094, x + offsetX, y + offsetY + i * 2 * 16, 156, 32, 0);
        GameScreen.textRenderer.drawText(textLines[i + scroll], GameScreen.lineHeights[i + scroll], GameScreen.lineOffsets[i + scroll], x + offsetX + 78, y + offsetY + i * 2 * 16 + (32 - ((textLines[i + scroll].length > 1) ? GameScreen.lineHeights[i + scroll] : 1) * 16) / 2 + 2, 2, -1, 0, 16578048);
        drawImageClipped(GameScreen.iconImages[11], x - 7 - game.frameCounter / 3 % 2, y + offsetY + i * 2 * 16 + 10, 16, 12, 0, 0);
      }
      else {
        GameScreen.textRenderer.drawText(textLines[i + scroll], GameScreen.lineHeights[i + scroll], GameScreen.lineOffsets[i + scroll], x + offsetX + 78, y + offsetY + i * 2 * 16 + (32 - ((textLines[i + scroll].length > 1) ? GameScreen.lineHeights[i + scroll] : 1) * 16) / 2 + 2, 2, -1, 0, 16578048);
      }
    }
  }
  
  /**
   * The icon sheet holds 12-px frames; direction picks the frame at direction × 12.
   */
  public void drawArrow( int x, int y, byte direction)
  {
    drawImageClipped(GameScreen.iconImages[3], x, y, 12, 12, direction * 12, 0);
  }
  
  /**
   * Draws a pair of images that pulse apart: offset runs 0, 1, 2, 1, 0 as frameCounter/3 % 5 goes
   * 0 to 4. dir 0 or 1 works along x and 2 or 3 along y (dir / 2), and the transforms come from
   * entries dir*2 and dir*2+1. dir 0, length 50, image width 8 and offset 2 put the images at x -
   * 2 and x + 44.
   */
  public void drawWobbleFrame( Image srcImage,  int dir,  int x,  int y,  int length)
  {
    int imgWidth = srcImage.getWidth();
    int imgHeight = srcImage.getHeight();
    int offset = Math.abs(Math.abs(2 - (game.frameCounter / 3 % 5)) - 2);
    int[] transforms = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR, Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270 };
    GameScreen.graphics.setClip(0, 0, 240, 320);
    GameScreen.graphics.drawRegion(srcImage, 0, 0, imgWidth, imgHeight, transforms[dir * 2], x - offset * (1 - dir / 2), y - offset * (dir / 2), 0);
    GameScreen.graphics.setClip(0, 0, 240, 320);
    GameScreen.graphics.drawRegion(srcImage, 0, 0, imgWidth, imgHeight, transforms[dir * 2 + 1], x + (length - imgWidth + offset) * (1 - dir / 2), y + (length - imgHeight + offset) * (dir / 2), 0);
  }
  
  /**
   * A 176-by-208 panel whose inner rounded areas depend on state: a title strip and one body for
   * 2, 54, -23 and -24, one tall body for 4, 34 and 53, two bodies for 11, and three areas
   * otherwise, with arrows in both bottom corners.
   */
  public  void drawWindow( int x,  int y)
  {
    drawPanel(x, y, 176, 208);
    if (this.state == 2 || this.state == 54 || this.state == -23 || this.state == -24) {
      fillRoundRect(13762516, x + 10, y + 16, 156, 18, 8, 8);
      fillRoundRect(13762516, x + 10, y + 39, 156, 154, 8, 8);
    }
    else if (this.state == 4 || this.state == 34 || this.state == 53) {
      fillRoundRect(13762516, x + 10, y + 16, 156, 177, 8, 8);
    }
    else if (this.state == 11) {
      fillRoundRect(13762516, x + 10, y + 25, 156, 78, 8, 8);
      fillRoundRect(13762516, x + 10, y + 112, 156, 85, 8, 8);
    }
    else {
      fillRoundRect(13762516, x + 10, y + 16, 156, 18, 8, 8);
      fillRoundRect(13762516, x + 10, y + 39, 156, 111, 8, 8);
      fillRoundRect(13762516, x + 10, y + 155, 156, 38, 8, 8);
    }
    drawArrow(x, y + 208 - 12, (byte)0);
    drawArrow(x + 176 - 12, y + 208 - 12, (byte)1);
  }
  
  /**
   * Reward popup: amount row, header row and loot rows 16 px apart starting at scrollIndex,
   * stopping after visibleRows rows, which this method reads but does not set. A scroll marker
   * appears when the loot fills the window; with no loot array a centred message replaces the
   * list.
   */
  public void drawDetail( )
  {
    drawPopupBox(1917042, 140, 143);
    drawTextRow(GameScreen.texts[6][32], RewardInfo.amount, this.originX + 11, this.originY + 12, 0, 3643608, true);
    drawTextRow(GameScreen.texts[6][33], -1, this.originX + 11, this.originY + 33, 0, 3643608, true);
    this.drawBoxPair(3643608, 9094024, this.originX + 12, this.originY + 52, 118, 77);
    if (BattleScreen.lootArray != null) {
      for (int j = 0; j < BattleScreen.lootArray.length; ++j) {
        if (j == this.cursorIndex - this.scrollIndex) {
          fillRectAligned(2251094, this.originX + 14, this.originY + 58 + j * 16, this.panelWidth - 28, 16, 0);
        }
        GameScreen.textRenderer.drawText(GameScreen.texts[4][BattleScreen.lootArray[j + this.scrollIndex].id], this.originX + 14 + 10, this.originY + 58 + j * 16 + 2, 0, -1, 0, 16578048);
        drawImageClipped(GameScreen.iconImages[5], this.originX + 14 + this.panelWidth - 28 - 30, this.originY + 58 + j * 16 + 4, 7, 7, 7, 0);
        drawNumberLeft(BattleScreen.lootArray[j + this.scrollIndex].quantity, this.originX + 14 + this.panelWidth - 28 - 22, this.originY + 58 + j * 16 + 4, 0, GameScreen.iconImages[19]);
        if (j == this.visibleRows - 1) {
          break;
        }
      }
      if (this.visibleRows <= BattleScreen.lootArray.length) {
   	     drawAnchoredImage(GameScreen.iconImages[15], 3, this.originX + 70, this.originY + 54, 18 * this.visibleRows, 48);
      }
    }
    else {
      GameScreen.textRenderer.drawText(GameScreen.texts[6][34], this.originX + this.panelWidth / 2, this.originY + this.panelHeight / 2 - 6, 2, -1, -1, 16777215);
    }
  }
  
  /**
   * Character popup: face from the portrait strip, level, six labelled stat rows 19 px apart, and
   * drawStats for their numbers.
   */
  public void drawCharacter( PlayerUnit character)
  {
    drawPopupBox(3106743, 175, 171);
    drawBoxPair(1917042, 9094024, this.originX + 13, this.originY + 30, 149, 130);
    drawImageClipped(GameScreen.iconImages[1], this.originX + 24, this.originY + 10, 52, 18, 0, 18 * character.portraitRow);
    drawLabeledIcon(character.level - 1, this.originX + 89, this.originY + 15);
    drawAnchoredImage(GameScreen.iconImages[12], 0, this.originX + 124, this.originY + 16, 10, 4);
    drawNumberLeft(character.level, this.originX + 136, this.originY + 16, 0, GameScreen.iconImages[19]);
    for (int i = 0; i < 6; ++i)
    {
      drawAnchoredImage(GameScreen.iconImages[12], 0, this.originX + 110, this.originY + 44 + i * 19, 15, 4);
      drawTextRow(GameScreen.texts[21][2 + i], -1, this.originX + 25, this.originY + 41 + i * 19, 0, 3643608, true);
    }
    drawStats(character, this.originX + 100, this.originY + 44, 19);
    drawCenteredImage(GameScreen.iconImages[3], this.originX, this.originY + this.panelHeight - 12, this.panelWidth, 12);
  }
  
  /**
   * yPos is first moved up two steps because the rows use steps 2 to 7, so the first row lands on
   * the original yPos. The left column shows the gain over the class base from
   * unitStats[classIndex][2..7], right-aligned to xPos; the right column shows the full value from
   * xPos + 20. A gain below 0 draws no digits.
   */
  public void drawStats( PlayerUnit character,  int xPos,  int yPos,  int yStep)
  {
    yPos -= 2 * yStep;
    drawNumberCentered(character.strength - StageData.unitStats[character.classIndex][2], xPos, yPos + 2 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberCentered(character.defense - StageData.unitStats[character.classIndex][3], xPos, yPos + 3 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberCentered(character.agility - StageData.unitStats[character.classIndex][4], xPos, yPos + 4 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberCentered(character.intellect - StageData.unitStats[character.classIndex][5], xPos, yPos + 5 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberCentered(character.speed - StageData.unitStats[character.classIndex][6], xPos, yPos + 6 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberCentered(character.luck - StageData.unitStats[character.classIndex][7], xPos, yPos + 7 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberLeft(character.strength, xPos + 20, yPos + 2 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberLeft(character.defense, xPos + 20, yPos + 3 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberLeft(character.agility, xPos + 20, yPos + 4 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberLeft(character.intellect, xPos + 20, yPos + 5 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberLeft(character.speed, xPos + 20, yPos + 6 * yStep, 0, GameScreen.iconImages[16]);
    drawNumberLeft(character.luck, xPos + 20, yPos + 7 * yStep, 0, GameScreen.iconImages[16]);
  }
  
  public void clearScreen()
  {
    fillRectAligned(0, 0, 0, 240, 320, 0);
  }
  
  /**
   * Paused games and most states get a plain fill; kind 0 in state 6 fills with a second colour
   * only on even animTick values and draws nothing on odd ones.
   */
  public void drawScreen()
  {
    if (game.paused) {
      fillRectAligned(0, 0, 0, 240, 320, 0);
    }
    else if (this.screenKind == 0 && this.state == 6) {
      if (this.animTick % 2 == 0) {
        fillRectAligned(16711680, 0, 0, 240, 320, 0);
      }
    }
    else {
      fillRectAligned(0, 0, 0, 240, 320, 0);
    }
  }
  
  /**
   * Right-aligned digits ending at xPos from a sheet of 10 equal cells, where cell 9 is 0 and cell
   * d-1 is digit d. Values below 10 get a leading 0 that ignores xStep, so 7 shows as 07 and 0 as
   * 00; with 6-px cells and xStep 0, 7 puts 0 at xPos-12 and 7 at xPos-6.
   */
  public void drawNumberRight( int value, int xPos, int yPos, int xStep, Image numberSheet)
  {
    int imgWidth = numberSheet.getWidth() / 10;
    int imgHeight = numberSheet.getHeight();
    if (value / 10 == 0) {
      drawImageClipped(numberSheet, xPos - imgWidth - imgWidth, yPos, imgWidth, imgHeight, 9 * imgWidth, 0);
    }
    if (value == 0) {
      drawImageClipped(numberSheet, xPos - imgWidth, yPos, imgWidth, imgHeight, 9 * imgWidth, 0);
    }
    else {
      while (value > 0) {
        int digit = value % 10;
        value /= 10;
        xPos -= imgWidth + xStep;
        if (digit != 0) {
          drawImageClipped(numberSheet, xPos, yPos, imgWidth, imgHeight, (digit - 1) * imgWidth, 0);
        }
        else {
          drawImageClipped(numberSheet, xPos, yPos, imgWidth, imgHeight, 9 * imgWidth, 0);
        }
      }
    }
  }
  
  /**
   * Same digit cells as drawNumberRight without padding: digits end at xPos, 0 draws one cell at
   * xPos minus the cell width, and negative values draw nothing.
   */
  public void drawNumberCentered( int value, int xPos, int yPos, int xStep, Image numberSheet)
  {
    int imgWidth = numberSheet.getWidth() / 10;
    int imgHeight = numberSheet.getHeight();
    if (value == 0) {
      drawImageClipped(numberSheet, xPos - imgWidth, yPos, imgWidth, imgHeight, 9 * imgWidth, 0);
    }
    else {
      while (value > 0) {
        int digit = value % 10;
        value /= 10;
        xPos -= imgWidth + xStep;
        if (digit != 0) {
          drawImageClipped(numberSheet, xPos, yPos, imgWidth, imgHeight, (digit - 1) * imgWidth, 0);
        }
        else {
          drawImageClipped(numberSheet, xPos, yPos, imgWidth, imgHeight, 9 * imgWidth, 0);
        }
      }
    }
  }
  
  /**
   * Left-aligned: starts from the right end xPos + digitCount × cell width and writes units first,
   * moving left. With 5-px cells, 123 puts 3 at xPos+10, 2 at xPos+5 and 1 at xPos; negative
   * values draw nothing, as the loop needs value > 0.
   */
  public void drawNumberLeft( int value, int xPos, int yPos, int xStep, Image numberSheet)
  {
    int imgWidth = numberSheet.getWidth() / 10;
    int imgHeight = numberSheet.getHeight();
    int digitCount = this.countDigits(value);
    if (value == 0) {
      drawImageClipped(numberSheet, xPos, yPos, imgWidth, imgHeight, 9 * imgWidth, 0);
    }
    else {
      int xOffset = xPos + (digitCount + xStep) * imgWidth;
      while (value > 0) {
        int digit = value % 10;
        value /= 10;
        xOffset -= imgWidth + xStep;
        if (digit != 0) {
          drawImageClipped(numberSheet, xOffset, yPos, imgWidth, imgHeight, (digit - 1) * imgWidth, 0);
        }
        else {
          drawImageClipped(numberSheet, xOffset, yPos, imgWidth, imgHeight, 9 * imgWidth, 0);
        }
      }
    }
  }
  
  /**
   * Counts the decimal digits of positive values; 0 and negative values count as 1.
   */
  public int countDigits( int value)
  {
    int digitCount = 0;
    while (value > 0) {
      value /= 10;
      ++digitCount;
    }
    if (digitCount == 0) {
      ++digitCount;
    }
    return digitCount;
  }
  
  /**
   * Reveals one line of texts[17] every 12 frames. The line being revealed cycles colours.
   * Example: 5 lines at frame 30 show lines 0 to 2 with line 2 coloured, and from frame 60 all
   * lines are white.
   */
  public void drawIntro()
  {
    fillRectAligned(0, 0, 0, 240, 320, 0);
    int colorIndex = this.frameCounter % TextRenderer.colorCycle.length;
    int maxChar = (this.frameCounter < GameScreen.texts[17].length * 12) ? (this.frameCounter / 12) : (GameScreen.texts[17].length - 1);
    for (int i = 0; i <= maxChar; ++i) {
      // The block is centred on the count of all lines, not only the revealed ones, so each line
      // appears in its final place.
      GameScreen.textRenderer.drawText(GameScreen.texts[17][i], 120, (320 - GameScreen.texts[17].length * 16) / 2 + 2 + i * 16, 2, -1, 0, (i == this.frameCounter / 12 && this.frameCounter < GameScreen.texts[17].length * 12) ? TextRenderer.colorCycle[colorIndex] : 16777215);
    }
    // The method advances frameCounter itself, so each call is one step of the reveal.
    ++this.frameCounter;
  }
  
  /**
   * Draws the current record's image centred when its imageIndex is not negative, then the map
   * reader's current lines centred, all in one colour that sweeps back and forth over colorCycle.
   */
  public void drawStage()
  {
    fillRectAligned(0, 0, 0, 240, 320, 0);
    if (game.mapScreen.records[MapScreen.recordIndex].imageIndex >= 0) {
      drawImageClipped(GameScreen.itemImages[game.mapScreen.records[MapScreen.recordIndex].imageIndex], (240 - GameScreen.itemImages[game.mapScreen.records[MapScreen.recordIndex].imageIndex].getWidth()) / 2, (320 - GameScreen.itemImages[game.mapScreen.records[MapScreen.recordIndex].imageIndex].getHeight()) / 2, GameScreen.itemImages[game.mapScreen.records[MapScreen.recordIndex].imageIndex].getWidth(), GameScreen.itemImages[game.mapScreen.records[MapScreen.recordIndex].imageIndex].getHeight(), 0, 0);
    }
    int lineCount = game.mapScreen.mapReader.lines[game.mapScreen.mapReader.lineIndex].length;
    // With L colours, (frameCounter/2) % (2L-1) minus (L-1), made absolute, runs L-1 down to 0 and
    // back up. With L = 4 the index goes 3, 2, 1, 0, 1, 2, 3, changing every 2 frames.
    int colorIndex = Math.abs(game.frameCounter / 2 % (2 * TextRenderer.colorCycle.length - 1) - (TextRenderer.colorCycle.length - 1));
    for (int i = 0; i < lineCount; ++i) {
      GameScreen.textRenderer.drawText(game.mapScreen.mapReader.lines[game.mapScreen.mapReader.lineIndex][i], 120, (320 - lineCount * 16) / 2 + i * 16, 2, -1, 0, TextRenderer.colorCycle[colorIndex]);
    }
  }
  
  /**
   * Portrait with its bottom at y 316: side 0 on the left, side 1 mirrored against the right edge,
   * and other sides draw nothing.
   */
  public void drawSideBanner( short side, int width, int height)
  {
    switch (side) {
    case 0:
      drawImageClipped(game.mapScreen.mapReader.portraitImage, 0, 316 - height, width, height, 0, 0);
      break;
    case 1:
      GameScreen.graphics.setClip(0, 0, 240, 320);
      GameScreen.graphics.drawRegion(game.mapScreen.mapReader.portraitImage, 0, 0, width, height, Sprite.TRANS_MIRROR, 240 - width, 316 - height, 0);
      break;
    default:
      break;
    }
  }
  
  /**
   * choices[lineIndex][1] indexes text table 7 and 0 means no label; on side 0 with a portrait the
   * label starts right of it.
   */
  public void drawSideIcon( short side, int xPos, int yPos)
  {
    if (game.mapScreen.mapReader.choices[game.mapScreen.mapReader.lineIndex][1] == 0) {
      return;
    }
    if (game.mapScreen.mapReader.portraitImage != null) {
      GameScreen.textRenderer.drawText(GameScreen.texts[7][game.mapScreen.mapReader.choices[game.mapScreen.mapReader.lineIndex][1]], xPos + ((side == 0) ? game.mapScreen.mapReader.portraitImage.getWidth() : 0), yPos, 0, 1, 0, 16757760);
    }
    else {
      GameScreen.textRenderer.drawText(GameScreen.texts[7][game.mapScreen.mapReader.choices[game.mapScreen.mapReader.lineIndex][1]], xPos, yPos, 0, 1, 0, 16757760);
    }
  }
  
  /**
   * Draws line slot 0, moved up 8 px when the current choice has no label; with a portrait and
   * choices[lineIndex][3] equal to 0 the text starts right of it.
   */
  public void drawStatusBar()
  {
    int yOffset = 0;
    if (game.mapScreen.mapReader.choices[game.mapScreen.mapReader.lineIndex][1] == 0) {
      yOffset = 8;
    }
    if (game.mapScreen.mapReader.portraitImage != null) {
      GameScreen.textRenderer.drawText(textLines[0], GameScreen.lineHeights[0], GameScreen.lineOffsets[0], 8 + ((game.mapScreen.mapReader.choices[game.mapScreen.mapReader.lineIndex][3] == 0) ? game.mapScreen.mapReader.portraitImage.getWidth() : 0), 286 - yOffset, 0, 0, 0, 16777215);
    }
    else {
      GameScreen.textRenderer.drawText(textLines[0], GameScreen.lineHeights[0], GameScreen.lineOffsets[0], 8, 286 - yOffset, 0, 0, 0, 16777215);
    }
  }
  
  /**
   * Dialogue box at the screen bottom: panel, portrait, label, text, then a bobbing marker where
   * dir 3 moves along y and anchor 32 (Graphics.BOTTOM) draws only the second image.
   */
  public void drawInfoPanel()
  {
    drawFramedPanel(GameScreen.iconImages[8], 3106743, 0, 260, 240, 60);
    if (game.mapScreen.mapReader.portraitImage != null) {
      drawSideBanner(game.mapScreen.mapReader.choices[game.mapScreen.mapReader.lineIndex][3], game.mapScreen.mapReader.portraitImage.getWidth(), game.mapScreen.mapReader.portraitImage.getHeight());
    }
    drawSideIcon(game.mapScreen.mapReader.choices[game.mapScreen.mapReader.lineIndex][3], 8, 270);
    drawStatusBar();
    drawAnchoredImage(GameScreen.iconImages[15], 3, 117, 308, 10, 32);
  }
  
  /**
   * Window plus a scroll list in its inner area, with as many rows as the chosen event has
   * entries.
   */
  public void drawCardPanel( int x, int y)
  {
    drawWindow(x, y);
    drawScrollList(x + 10, y + 39, game.mapScreen.events[MapScreen.chosenEvent].entries.length, this.cursorIndex, this.scrollIndex, game.mapScreen.events[MapScreen.chosenEvent].entries);
  }
  
  /**
   * Fills the three slot summaries. A new store gets three one-byte records holding -1, which RMS
   * numbers 1 to 3, and every slot stays empty. Otherwise record slot+1 gives the status byte and,
   * when longer, a long time, a short unit index and a short flag index, the order saveRecord
   * writes; an error is printed and leaves slots not yet read at -1.
   */
  public void loadRecords()
  {
    for (int slot = 0; slot < GameScreen.slotStatus.length; ++slot) {
      GameScreen.slotStatus[slot] = -1;
    }
    ByteArrayInputStream bais = null;
    DataInputStream dis = null;
    RecordStore recordStore = null;
    try {
      // Opened with create set, so the first run makes an empty store and takes the branch below.
      recordStore = RecordStore.openRecordStore("SRMSN73", true);
      if (recordStore.getNumRecords() == 0) {
        for (int slot = 0; slot < 3; ++slot) {
          byte[] data = new byte[1];
          data[0] = -1;
          recordStore.addRecord(data, 0, data.length);
        }
        recordStore.closeRecordStore();
        recordStore = null;
        return;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return;
    }
    try {
      for (int slot = 0; slot < 3; ++slot) {
        byte[] data = recordStore.getRecord(slot + 1);
        GameScreen.slotStatus[slot] = data[0];
        if (data.length != 1) {
          bais = new ByteArrayInputStream(data);
          dis = new DataInputStream(bais);
          dis.skipBytes(1);
          GameScreen.slotTimes[slot] = dis.readLong();
          GameScreen.slotIds[slot] = dis.readShort();
          GameScreen.slotFlags[slot] = dis.readShort();
        }
      }
      recordStore.closeRecordStore();
    }
    catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }
  
  /**
   * Serialises the full game into record slot+1. Every field written here must be read back in the
   * same order and width by loadSlot. Returns false when the record could not be written.
   */
  public boolean saveRecord( int slot)
  {
    byte[] data = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      // The header comes first; these four values also refresh the in-memory summary that
      // drawSaveSlots shows.
      GameScreen.slotStatus[slot] = GameScreen.roster[GameScreen.selectedUnit].level;
      GameScreen.slotTimes[slot] = GameScreen.playTime;
      GameScreen.slotIds[slot] = GameScreen.selectedUnit;
      // slotFlags gets the index of the first active event of kind 0 and variant 1; with none, it
      // keeps its previous value.
      for (int i = 0; i < game.mapScreen.activeEventIndexes.size(); ++i) {
        int index = (Integer)game.mapScreen.activeEventIndexes.elementAt(i);
        if (game.mapScreen.events[index].kind == 0 && game.mapScreen.events[index].variant == 1) {
          GameScreen.slotFlags[slot] = (short)index;
          break;
        }
      }
      dos.writeByte(GameScreen.slotStatus[slot]);
      dos.writeLong(GameScreen.slotTimes[slot]);
      dos.writeShort(GameScreen.slotIds[slot]);
      dos.writeShort(GameScreen.slotFlags[slot]);
      // The selected unit's place, gold and the view focus follow; loadSlot holds the focus until
      // the map is re-entered.
      dos.writeShort(GameScreen.roster[GameScreen.selectedUnit].tileIndex);
      dos.writeByte(GameScreen.roster[GameScreen.selectedUnit].facing);
      dos.writeInt(PlayerUnit.gold);
      dos.writeShort(MapScreen.worldView.focusX);
      dos.writeShort(MapScreen.worldView.focusY);
      dos.writeByte(GameScreen.rosterSize);
      dos.writeByte(GameScreen.rank);
      for (int i = 0; i < GameScreen.rosterOrder.length; ++i) {
        dos.writeShort(GameScreen.rosterOrder[i]);
      }
      // Per unit: five stats, level and every skill slot, then for each of the four pieces its
      // worn id, eight bonuses, three bytes and, when sockets exists, one id per socket with -1
      // for empty. Every roster entry and every piece must be non-null here.
      for (int i = 0; i < GameScreen.roster.length; ++i) {
        dos.writeShort(GameScreen.roster[i].statA);
        dos.writeShort(GameScreen.roster[i].statB);
        dos.writeShort(GameScreen.roster[i].statC);
        dos.writeShort(GameScreen.roster[i].statD);
        dos.writeShort(GameScreen.roster[i].statE);
        dos.writeByte(GameScreen.roster[i].level);
        for (int j = 0; j < GameScreen.roster[i].skillSlots.length; ++j) {
          for (int k = 0; k < GameScreen.roster[i].skillSlots[j].length; ++k) {
            dos.writeShort(GameScreen.roster[i].skillSlots[j][k]);
          }
        }
        dos.writeByte(GameScreen.roster[i].skillCount);
        dos.writeShort(GameScreen.roster[i].weaponItemId);
        dos.writeShort(GameScreen.roster[i].weapon.hpBonus);
        dos.writeShort(GameScreen.roster[i].weapon.mpBonus);
        dos.writeShort(GameScreen.roster[i].weapon.strBonus);
        dos.writeShort(GameScreen.roster[i].weapon.defBonus);
        dos.writeShort(GameScreen.roster[i].weapon.agiBonus);
        dos.writeShort(GameScreen.roster[i].weapon.intBonus);
        dos.writeShort(GameScreen.roster[i].weapon.spdBonus);
        dos.writeShort(GameScreen.roster[i].weapon.luckBonus);
        dos.writeByte(GameScreen.roster[i].weapon.equipLevel);
        dos.writeByte(GameScreen.roster[i].weapon.levelBonus);
        dos.writeByte(GameScreen.roster[i].weapon.usedSockets);
        if (GameScreen.roster[i].weapon.sockets != null) {
          for (int j = 0; j < GameScreen.roster[i].weapon.sockets.length; ++j) {
            if (GameScreen.roster[i].weapon.sockets[j] != null) {
              dos.writeShort(GameScreen.roster[i].weapon.sockets[j].id);
            }
            else {
              dos.writeShort(-1);
            }
          }
        }
        dos.writeShort(GameScreen.roster[i].helmetItemId);
        dos.writeShort(GameScreen.roster[i].helmet.hpBonus);
        dos.writeShort(GameScreen.roster[i].helmet.mpBonus);
        dos.writeShort(GameScreen.roster[i].helmet.strBonus);
        dos.writeShort(GameScreen.roster[i].helmet.defBonus);
        dos.writeShort(GameScreen.roster[i].helmet.agiBonus);
        dos.writeShort(GameScreen.roster[i].helmet.intBonus);
        dos.writeShort(GameScreen.roster[i].helmet.spdBonus);
        dos.writeShort(GameScreen.roster[i].helmet.luckBonus);
        dos.writeByte(GameScreen.roster[i].helmet.equipLevel);
        dos.writeByte(GameScreen.roster[i].helmet.levelBonus);
        dos.writeByte(GameScreen.roster[i].helmet.usedSockets);
        if (GameScreen.roster[i].helmet.sockets != null) {
          for (int j = 0; j < GameScreen.roster[i].helmet.sockets.length; ++j) {
            if (GameScreen.roster[i].helmet.sockets[j] != null) {
              dos.writeShort(GameScreen.roster[i].helmet.sockets[j].id);
            }
            else {
              dos.writeShort(-1);
            }
          }
        }
        dos.writeShort(GameScreen.roster[i].armorItemId);
        dos.writeShort(GameScreen.roster[i].armor.hpBonus);
        dos.writeShort(GameScreen.roster[i].armor.mpBonus);
        dos.writeShort(GameScreen.roster[i].armor.strBonus);
        dos.writeShort(GameScreen.roster[i].armor.defBonus);
        dos.writeShort(GameScreen.roster[i].armor.agiBonus);
        dos.writeShort(GameScreen.roster[i].armor.intBonus);
        dos.writeShort(GameScreen.roster[i].armor.spdBonus);
        dos.writeShort(GameScreen.roster[i].armor.luckBonus);
        dos.writeByte(GameScreen.roster[i].armor.equipLevel);
        dos.writeByte(GameScreen.roster[i].armor.levelBonus);
        dos.writeByte(GameScreen.roster[i].armor.usedSockets);
        if (GameScreen.roster[i].armor.sockets != null) {
          for (int j = 0; j < GameScreen.roster[i].armor.sockets.length; ++j) {
            if (GameScreen.roster[i].armor.sockets[j] != null) {
              dos.writeShort(GameScreen.roster[i].armor.sockets[j].id);
            }
            else {
              dos.writeShort(-1);
            }
          }
        }
        dos.writeShort(GameScreen.roster[i].accessoryItemId);
        dos.writeShort(GameScreen.roster[i].accessory.hpBonus);
        dos.writeShort(GameScreen.roster[i].accessory.mpBonus);
        dos.writeShort(GameScreen.roster[i].accessory.strBonus);
        dos.writeShort(GameScreen.roster[i].accessory.defBonus);
        dos.writeShort(GameScreen.roster[i].accessory.agiBonus);
        dos.writeShort(GameScreen.roster[i].accessory.intBonus);
        dos.writeShort(GameScreen.roster[i].accessory.spdBonus);
        dos.writeShort(GameScreen.roster[i].accessory.luckBonus);
        dos.writeByte(GameScreen.roster[i].accessory.equipLevel);
        dos.writeByte(GameScreen.roster[i].accessory.levelBonus);
        dos.writeByte(GameScreen.roster[i].accessory.usedSockets);
        if (GameScreen.roster[i].accessory.sockets != null) {
          for (int j = 0; j < GameScreen.roster[i].accessory.sockets.length; ++j) {
            if (GameScreen.roster[i].accessory.sockets[j] != null) {
              dos.writeShort(GameScreen.roster[i].accessory.sockets[j].id);
            }
            else {
              dos.writeShort(-1);
            }
          }
        }
        dos.writeByte(GameScreen.roster[i].weaponSlot);
        dos.writeByte(GameScreen.roster[i].helmetSlot);
        dos.writeByte(GameScreen.roster[i].armorSlot);
        dos.writeByte(GameScreen.roster[i].accessorySlot);
        dos.writeShort(GameScreen.roster[i].weaponId);
        dos.writeShort(GameScreen.roster[i].helmetId);
        dos.writeShort(GameScreen.roster[i].armorId);
        dos.writeShort(GameScreen.roster[i].accessoryId);
        dos.writeInt(GameScreen.roster[i].hp);
        dos.writeShort(GameScreen.roster[i].mp);
        dos.writeInt(GameScreen.roster[i].maxHp);
        dos.writeShort(GameScreen.roster[i].maxMp);
        dos.writeByte(GameScreen.roster[i].accessoryLevel);
        dos.writeByte(GameScreen.roster[i].accessoryPoints);
        dos.writeShort(GameScreen.roster[i].strength);
        dos.writeShort(GameScreen.roster[i].defense);
        dos.writeShort(GameScreen.roster[i].agility);
        dos.writeShort(GameScreen.roster[i].intellect);
        dos.writeShort(GameScreen.roster[i].speed);
        dos.writeShort(GameScreen.roster[i].luck);
        dos.writeInt(GameScreen.roster[i].exp);
        dos.writeInt(GameScreen.roster[i].expNext);
        dos.writeBoolean(GameScreen.roster[i].active);
        // Written once per unit, so loadSlot also reads it once per unit to stay aligned, though
        // only one static value results.
        dos.writeByte(PlayerUnit.formation);
      }
      // Bag entries: id, the equipment block only for types 0 to 7, then count as a byte, which
      // holds the 99 cap.
      short itemCount = (short)GameScreen.bagItems.size();
      dos.writeShort(itemCount);
      for (int i = 0; i < itemCount; ++i) {
        Item item = (Item)GameScreen.bagItems.elementAt(i);
        dos.writeShort(item.id);
        switch (item.type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          dos.writeShort(item.hpBonus);
          dos.writeShort(item.mpBonus);
          dos.writeShort(item.strBonus);
          dos.writeShort(item.defBonus);
          dos.writeShort(item.agiBonus);
          dos.writeShort(item.intBonus);
          dos.writeShort(item.spdBonus);
          dos.writeShort(item.luckBonus);
          dos.writeByte(item.equipLevel);
          dos.writeByte(item.levelBonus);
          dos.writeByte(item.usedSockets);
          if (item.sockets != null) {
            for (int j = 0; j < item.sockets.length; ++j) {
              if (item.sockets[j] != null) {
                dos.writeShort(item.sockets[j].id);
              }
              else {
                dos.writeShort(-1);
              }
            }
          }
          break;
        default:
          break;
        }
        dos.writeByte(item.count);
      }
      // Flag arrays are written without lengths, so writer and reader rely on arrays of the same
      // size.
      for (int i = 0; i < StoryFlags.cleared.length; ++i) {
        dos.writeBoolean(StoryFlags.cleared[i]);
      }
      for (int i = 0; i < StoryFlags.seen.length; ++i) {
        dos.writeBoolean(StoryFlags.seen[i]);
      }
      for (int i = 0; i < StoryFlags.counters.length; ++i) {
        for (int j = 0; j < StoryFlags.counters[i].length; ++j) {
          dos.writeShort(StoryFlags.counters[i][j]);
        }
      }
      // Active events carry their count, but event statuses do not and depend on events.length
      // matching when read back.
      dos.writeShort(game.mapScreen.activeEventIndexes.size());
      for (int i = 0; i < game.mapScreen.activeEventIndexes.size(); ++i) {
        dos.writeInt((Integer)game.mapScreen.activeEventIndexes.elementAt(i));
      }
      for (int i = 0; i < game.mapScreen.events.length; ++i) {
        dos.writeByte(game.mapScreen.events[i].status);
      }
      // Each map slot writes its id and row count; loadSlot rebuilds rows of 5 shorts, so rows
      // must have length 5.
      for (int i = 0; i < MapScreen.slots.length; ++i) {
        dos.writeInt(MapScreen.slots[i].slotId);
        dos.writeInt(MapScreen.slots[i].slotRows.length);
        for (int j = 0; j < MapScreen.slots[i].slotRows.length; ++j) {
          for (int k = 0; k < MapScreen.slots[i].slotRows[j].length; ++k) {
            dos.writeShort(MapScreen.slots[i].slotRows[j][k]);
          }
        }
      }
      for (int i = 0; i < MapScreen.worldView.map.tiles.length; ++i) {
        dos.writeShort(MapScreen.worldView.map.tiles[i].tileX);
        dos.writeShort(MapScreen.worldView.map.tiles[i].tileY);
      }
      // Taken before the streams close; closing a ByteArrayOutputStream keeps its bytes anyway.
      data = baos.toByteArray();
      dos.close();
      baos.close();
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore("SRMSN73", true);
      // setRecord needs record slot+1 to exist, which loadRecords creates; any failure closes the
      // store and returns false.
      recordStore.setRecord(slot + 1, data, 0, data.length);
      recordStore.closeRecordStore();
      recordStore = null;
    }
    catch (Exception ignored) {
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      } catch (RecordStoreException closeError) {
      }
      return false;
    }
    return true;
  }
  
  /**
   * Reads record slot+1 back in saveRecord's order and rebuilds roster, bag, story flags, events,
   * map slots and tile positions. Returns false when the store is missing or empty or the record
   * cannot be read or parsed; by the time parsing starts every roster entry has already been
   * replaced.
   */
  public boolean loadSlot( int slot)
  {
    RecordStore recordStore = null;
    byte[] data;
    try {
      // Opened without create, so a missing store throws and returns false; the finally block
      // closes it on every path.
      recordStore = RecordStore.openRecordStore("SRMSN73", false);
      if (recordStore.getNumRecords() == 0)
      {
        return false;
      }
      data = recordStore.getRecord(slot + 1);
    }
    catch (RecordStoreException e) {
      return false;
    }
    finally {
      if (recordStore != null) {
        try {
          recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
          e.printStackTrace();
        } catch (RecordStoreException e) {
          e.printStackTrace();
        }
      }
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    for (int i = 0; i < GameScreen.roster.length; ++i) {
      GameScreen.roster[i] = new PlayerUnit();
    }
    try {
      // The status byte, and the flag index read below, are summary data only and are skipped
      // here.
      dis.readByte();

      GameScreen.playTime = dis.readLong();
      GameScreen.selectedUnit = dis.readShort();
      dis.readShort();
      GameScreen.roster[GameScreen.selectedUnit].tileIndex = dis.readShort();
      GameScreen.roster[GameScreen.selectedUnit].facing = dis.readByte();
      PlayerUnit.gold = dis.readInt();
      // The focus is kept until enterMap runs, after the events have been restored.
      short focusX = dis.readShort();

      short focusY = dis.readShort();

      GameScreen.rosterSize = dis.readByte();

      GameScreen.rank = dis.readByte();

      for (int i = 0; i < GameScreen.rosterOrder.length; ++i) {
        GameScreen.rosterOrder[i] = dis.readShort();
      }
      for (int i = 0; i < GameScreen.roster.length; ++i) {
        // classIndex, spriteIndex and portraitRow are not saved; each unit takes its roster index
        // for all three.
        GameScreen.roster[i].classIndex = GameScreen.roster[i].spriteIndex = GameScreen.roster[i].portraitRow = (short)i;
        GameScreen.roster[i].statA = dis.readShort();
        GameScreen.roster[i].statB = dis.readShort();
        GameScreen.roster[i].statC = dis.readShort();
        GameScreen.roster[i].statD = dis.readShort();
        GameScreen.roster[i].statE = dis.readShort();
        GameScreen.roster[i].level = dis.readByte();
        // The skill array is sized from StageData.capacities[7] by 2, which must match the shape
        // saveRecord wrote.
        GameScreen.roster[i].skillSlots = new short[StageData.capacities[7]][2];
        for (int j = 0; j < GameScreen.roster[i].skillSlots.length; ++j) {
          for (int k = 0; k < GameScreen.roster[i].skillSlots[j].length; ++k) {
            GameScreen.roster[i].skillSlots[j][k] = dis.readShort();
          }
        }
        GameScreen.roster[i].skillCount = dis.readByte();
        GameScreen.roster[i].weaponItemId = dis.readShort();
        // The worn piece is rebuilt from its id and then its saved bonuses overwrite whatever
        // setId gave, so socket bonuses survive. Socket ids are read only when sockets is non-null
        // after setId, so writer and reader must agree on the socket count for each id.
        GameScreen.roster[i].weapon = new Item();
        GameScreen.roster[i].weapon.setId(GameScreen.roster[i].weaponItemId);
        GameScreen.roster[i].weapon.hpBonus = dis.readShort();
        GameScreen.roster[i].weapon.mpBonus = dis.readShort();
        GameScreen.roster[i].weapon.strBonus = dis.readShort();
        GameScreen.roster[i].weapon.defBonus = dis.readShort();
        GameScreen.roster[i].weapon.agiBonus = dis.readShort();
        GameScreen.roster[i].weapon.intBonus = dis.readShort();
        GameScreen.roster[i].weapon.spdBonus = dis.readShort();
        GameScreen.roster[i].weapon.luckBonus = dis.readShort();
        GameScreen.roster[i].weapon.equipLevel = dis.readByte();
        GameScreen.roster[i].weapon.levelBonus = dis.readByte();
        GameScreen.roster[i].weapon.usedSockets = dis.readByte();
        if (GameScreen.roster[i].weapon.sockets != null) {
          for (int j = 0; j < GameScreen.roster[i].weapon.sockets.length; ++j) {
            short itemId = dis.readShort();
            if (itemId >= 0) {
              GameScreen.roster[i].weapon.sockets[j] = new Item();
              GameScreen.roster[i].weapon.sockets[j].id = itemId;
              GameScreen.roster[i].weapon.sockets[j].setId(GameScreen.roster[i].weapon.sockets[j].id);
            }
          }
        }
        GameScreen.roster[i].helmetItemId = dis.readShort();
        GameScreen.roster[i].helmet = new Item();
        GameScreen.roster[i].helmet.setId(GameScreen.roster[i].helmetItemId);
        GameScreen.roster[i].helmet.hpBonus = dis.readShort();
        GameScreen.roster[i].helmet.mpBonus = dis.readShort();
        GameScreen.roster[i].helmet.strBonus = dis.readShort();
        GameScreen.roster[i].helmet.defBonus = dis.readShort();
        GameScreen.roster[i].helmet.agiBonus = dis.readShort();
        GameScreen.roster[i].helmet.intBonus = dis.readShort();
        GameScreen.roster[i].helmet.spdBonus = dis.readShort();
        GameScreen.roster[i].helmet.luckBonus = dis.readShort();
        GameScreen.roster[i].helmet.equipLevel = dis.readByte();
        GameScreen.roster[i].helmet.levelBonus = dis.readByte();
        GameScreen.roster[i].helmet.usedSockets = dis.readByte();
        if (GameScreen.roster[i].helmet.sockets != null) {
          for (int j = 0; j < GameScreen.roster[i].helmet.sockets.length; ++j) {
            short itemId = dis.readShort();
            if (itemId >= 0) {
              GameScreen.roster[i].helmet.sockets[j] = new Item();
              GameScreen.roster[i].helmet.sockets[j].id = itemId;
              GameScreen.roster[i].helmet.sockets[j].setId(GameScreen.roster[i].helmet.sockets[j].id);
            }
          }
        }
        GameScreen.roster[i].armorItemId = dis.readShort();
        GameScreen.roster[i].armor = new Item();
        GameScreen.roster[i].armor.setId(GameScreen.roster[i].armorItemId);
        GameScreen.roster[i].armor.hpBonus = dis.readShort();
        GameScreen.roster[i].armor.mpBonus = dis.readShort();
        GameScreen.roster[i].armor.strBonus = dis.readShort();
        GameScreen.roster[i].armor.defBonus = dis.readShort();
        GameScreen.roster[i].armor.agiBonus = dis.readShort();
        GameScreen.roster[i].armor.intBonus = dis.readShort();
        GameScreen.roster[i].armor.spdBonus = dis.readShort();
        GameScreen.roster[i].armor.luckBonus = dis.readShort();
        GameScreen.roster[i].armor.equipLevel = dis.readByte();
        GameScreen.roster[i].armor.levelBonus = dis.readByte();
        GameScreen.roster[i].armor.usedSockets = dis.readByte();
        if (GameScreen.roster[i].armor.sockets != null) {
          for (int j = 0; j < GameScreen.roster[i].armor.sockets.length; ++j) {
            short itemId = dis.readShort();
            if (itemId >= 0) {
              GameScreen.roster[i].armor.sockets[j] = new Item();
              GameScreen.roster[i].armor.sockets[j].id = itemId;
              GameScreen.roster[i].armor.sockets[j].setId(GameScreen.roster[i].armor.sockets[j].id);
            }
          }
        }
        GameScreen.roster[i].accessoryItemId = dis.readShort();
        GameScreen.roster[i].accessory = new Item();
        GameScreen.roster[i].accessory.setId(GameScreen.roster[i].accessoryItemId);
        GameScreen.roster[i].accessory.hpBonus = dis.readShort();
        GameScreen.roster[i].accessory.mpBonus = dis.readShort();
        GameScreen.roster[i].accessory.strBonus = dis.readShort();
        GameScreen.roster[i].accessory.defBonus = dis.readShort();
        GameScreen.roster[i].accessory.agiBonus = dis.readShort();
        GameScreen.roster[i].accessory.intBonus = dis.readShort();
        GameScreen.roster[i].accessory.spdBonus = dis.readShort();
        GameScreen.roster[i].accessory.luckBonus = dis.readShort();
        GameScreen.roster[i].accessory.equipLevel = dis.readByte();
        GameScreen.roster[i].accessory.levelBonus = dis.readByte();
        GameScreen.roster[i].accessory.usedSockets = dis.readByte();
        if (GameScreen.roster[i].accessory.sockets != null) {
          for (int j = 0; j < GameScreen.roster[i].accessory.sockets.length; ++j) {
            short itemId = dis.readShort();
            if (itemId >= 0) {
              GameScreen.roster[i].accessory.sockets[j] = new Item();
              GameScreen.roster[i].accessory.sockets[j].id = itemId;
              GameScreen.roster[i].accessory.sockets[j].setId(GameScreen.roster[i].accessory.sockets[j].id);
            }
          }
        }
        GameScreen.roster[i].weaponSlot = dis.readByte();
        GameScreen.roster[i].helmetSlot = dis.readByte();
        GameScreen.roster[i].armorSlot = dis.readByte();
        GameScreen.roster[i].accessorySlot = dis.readByte();
        GameScreen.roster[i].weaponId = dis.readShort();
        GameScreen.roster[i].helmetId = dis.readShort();
        GameScreen.roster[i].armorId = dis.readShort();
        GameScreen.roster[i].accessoryId = dis.readShort();
        // setEquipment runs before hp, maxima and stats are read, so the saved values have the
        // last word on those fields.
        GameScreen.roster[i].setEquipment(GameScreen.roster[i].weapon, GameScreen.roster[i].helmet, GameScreen.roster[i].armor, GameScreen.roster[i].accessory);
        GameScreen.roster[i].hp = dis.readInt();
        GameScreen.roster[i].mp = dis.readShort();
        GameScreen.roster[i].maxHp = dis.readInt();
        GameScreen.roster[i].maxMp = dis.readShort();
        GameScreen.roster[i].accessoryLevel = dis.readByte();
        GameScreen.roster[i].accessoryPoints = dis.readByte();
        GameScreen.roster[i].strength = dis.readShort();
        GameScreen.roster[i].defense = dis.readShort();
        GameScreen.roster[i].agility = dis.readShort();
        GameScreen.roster[i].intellect = dis.readShort();
        GameScreen.roster[i].speed = dis.readShort();
        GameScreen.roster[i].luck = dis.readShort();
        GameScreen.roster[i].exp = dis.readInt();
        GameScreen.roster[i].expNext = dis.readInt();
        GameScreen.roster[i].active = dis.readBoolean();
        PlayerUnit.formation = dis.readByte();
      }
      GameScreen.bagItems.removeAllElements();
      short itemCount = dis.readShort();
      for (int i = 0; i < itemCount; ++i) {
        Item item = new Item();
        item.id = dis.readShort();
        item.setId(item.id);
        // item.type after setId decides whether the equipment block follows, mirroring the
        // writer's switch.
        switch (item.type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          item.hpBonus = dis.readShort();
          item.mpBonus = dis.readShort();
          item.strBonus = dis.readShort();
          item.defBonus = dis.readShort();
          item.agiBonus = dis.readShort();
          item.intBonus = dis.readShort();
          item.spdBonus = dis.readShort();
          item.luckBonus = dis.readShort();
          item.equipLevel = dis.readByte();
          item.levelBonus = dis.readByte();
          item.usedSockets = dis.readByte();
          if (item.sockets != null) {
            for (int j = 0; j < item.sockets.length; ++j) {
              short itemId = dis.readShort();
              if (itemId >= 0) {
                item.sockets[j] = new Item();
                item.sockets[j].id = itemId;
                item.sockets[j].setId(item.sockets[j].id);
              }
            }
          }
          break;
        default:
          break;
        }
        item.count = dis.readByte();
        GameScreen.bagItems.addElement(item);
        item = null;
      }
      for (int i = 0; i < StoryFlags.cleared.length; ++i) {
        StoryFlags.cleared[i] = dis.readBoolean();
      }
      for (int i = 0; i < StoryFlags.seen.length; ++i) {
        StoryFlags.seen[i] = dis.readBoolean();
      }
      for (int i = 0; i < StoryFlags.counters.length; ++i) {
        for (int j = 0; j < StoryFlags.counters[i].length; ++j) {
          StoryFlags.counters[i][j] = dis.readShort();
        }
      }
      // Event state is cleared before activateEvent re-adds each saved id, and the statuses read
      // next then overwrite each event's status.
      for (int i = 0; i < game.mapScreen.events.length; ++i) {
        game.mapScreen.events[i].count = 0;
      }
      game.mapScreen.activeEventIndexes.removeAllElements();
      game.mapScreen.triggerRects.removeAllElements();
      game.mapScreen.pendingIndex = -1;
      int eventCount = dis.readShort();
      for (int i = 0; i < eventCount; ++i) {
        int eventId = dis.readInt();
        game.mapScreen.activateEvent(eventId);
      }
      for (int i = 0; i < game.mapScreen.events.length; ++i) {
        game.mapScreen.events[i].status = dis.readByte();
      }
      for (int i = 0; i < MapScreen.slots.length; ++i) {
        MapScreen.slots[i] = new SlotData();
        MapScreen.slots[i].slotId = dis.readInt();
        int rowCount = dis.readInt();
        // Rows are rebuilt with 5 columns each, the width saveRecord is expected to have written.
        MapScreen.slots[i].slotRows = new short[rowCount][5];
        for (int j = 0; j < rowCount; ++j) {
          for (int k = 0; k < MapScreen.slots[i].slotRows[j].length; ++k) {
            MapScreen.slots[i].slotRows[j][k] = dis.readShort();
          }
        }
      }
      // The map is entered at the saved focus before the selected unit is placed and before tile
      // positions are read into MapScreen.worldView.map.
      game.mapScreen.enterMap(focusX, focusY);
      GameScreen.roster[GameScreen.selectedUnit].placed = true;
      GameScreen.roster[GameScreen.selectedUnit].setPlacement(GameScreen.roster[GameScreen.selectedUnit].tileIndex, GameScreen.roster[GameScreen.selectedUnit].facing);
      for (int i = 0; i < MapScreen.worldView.map.tiles.length; ++i) {
        MapScreen.worldView.map.tiles[i].tileX = dis.readShort();
        MapScreen.worldView.map.tiles[i].tileY = dis.readShort();
        // tileIndex is recomputed from pixel positions in 16-px cells: tileX 48 and tileY 32 with
        // 20 columns give 3 + 2 × 20 = 43.
        MapScreen.worldView.map.tiles[i].tileIndex = (short)(MapScreen.worldView.map.tiles[i].tileX / 16 + MapScreen.worldView.map.tiles[i].tileY / 16 * MapScreen.worldView.map.columns);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
  
  /**
   * Stops each player in the STARTED state without closing it; any exception is ignored.
   */
  public  void stopAllMusic()
  {
    try {
			for (int i = 0; i < GameScreen.musicPlayers.length; ++i) {
				// Only playing players are stopped.
				if (GameScreen.musicPlayers[i] != null && GameScreen.musicPlayers[i].getState() == Player.STARTED) {
					GameScreen.musicPlayers[i].stop();
				}
			}
		}
		catch (Exception ex) {}
	}
  
  /**
   * Does nothing when sound is off or index is negative. Otherwise all players stop, the current
   * one is closed and dropped, so replaying the same track builds a new player, and the track is
   * created if needed, realized, prefetched and started with loopCount; the static loopCount is
   * stored only when a track was current.
   */
  public void playMusic( int index, int loopCount)
  {
    if (GameScreen.soundEnabled && index >= 0) {
      stopAllMusic();
      if (GameScreen.currentMusic >= 0) {
        if (GameScreen.musicPlayers[GameScreen.currentMusic] != null) {
          GameScreen.musicPlayers[GameScreen.currentMusic].close();
        }
        GameScreen.musicPlayers[GameScreen.currentMusic] = null;
        GameScreen.currentMusic = -1;
        GameScreen.loopCount = loopCount;
      }
      try
      {
        if (GameScreen.musicPlayers[index] == null) {
          createPlayer(index);
        }
        // If openPlayer returned null, realize throws and the empty catch leaves the game silent
        // with currentMusic still -1.
        GameScreen.musicPlayers[index].realize();
        GameScreen.musicPlayers[index].prefetch();
        GameScreen.currentMusic = index;
        if (GameScreen.musicPlayers[index] != null) {
          GameScreen.musicPlayers[index].setLoopCount(loopCount);
          GameScreen.musicPlayers[index].start();
        }
      }
      catch (Exception ignored) {
      }
    }
  }
  
  /**
   * The track index maps to a MIDI resource path: index 3 reads "/sound/3.mid".
   */
  private void createPlayer( int index)
  {
    GameScreen.musicPlayers[index] = openPlayer(new StringBuffer().append("/sound/").append(index).append(".mid").toString(), "audio/midi");
  }
  
	/**
	 * Returns null when Manager.createPlayer fails with IOException or MediaException, after
	 * printing the error.
	 */
	private Player openPlayer(String path, String type) {
		final InputStream inputStream = getClass().getResourceAsStream(path);
		Player p = null;
		try {
			p = Manager.createPlayer(inputStream, type);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
		return p;
	}
  
  /**
   * Stores column 2 of the music table row; playMusic takes its track index separately.
   */
  public void setSoundIndex( int soundIndex)
  {
    GameScreen.musicIndex = StageData.musicTable[soundIndex][2];
  }

	/**
	 * Entry 0 sits at the bottom right; the others at the bottom left, bobbing 0 to 2 px every 2
	 * frames.
	 */
	public void drawSlotIcon(int i) {
		if(i==0){
			drawImageClipped(panelImages[i], 208, 284, 26, 28, 0, 0);
		} else {
			drawImageClipped(panelImages[i], 6, 288+game.frameCounter/2%3, 26, 28, 0, 0);
		}
	}
	static boolean inPause;
	static boolean pauseFlag;
	static byte soundToggle;
	byte savedState;
	/**
	 * Entering pause records savedState before changeState replaces state with -20 and loads the
	 * icon and small images the pause views draw; leaving restores savedState and resets it to 0.
	 * Both directions reset menuCursor.
	 */
	public void setPause(boolean flag) {
		inPause=flag;
		pauseFlag=flag;
		menuCursor=0;
		if (flag) {
			GameScreen.needsRedraw = true;
			savedState = state;
			changeState(state, (byte) -20);
			
		    // These indices match the clearImages calls in handleMenuKey, which release the same
		    // images on leaving.
		    int[] iconsx={5,12,15,19,10,27};
		    loadImages(GameScreen.iconImages, iconsx, "n");
		    int[] smallx={0};
		    loadImages(GameScreen.smallImages, smallx, "sm");
		}
		else { 
			changeState(state, savedState);
			GameScreen.needsRedraw = true;
			savedState = 0;
		}
	}

	int menuCursor;
	
	/**
	 * Routes keys by pause state: -26 and -24 to the main menu's help handler, -23 to the map
	 * screen's menu keys, -22 to the quit confirmation, -20 to the pause list, and -21 leaves
	 * pause on any key.
	 */
	public void handlePauseKey(int key) {
		switch (state) {
		case -26:
			game.mainMenu.handleHelpKey(key);
			break;
		case -24:	
			game.mainMenu.handleHelpKey(key);
			break;
		case -23:	
			game.mapScreen.handleMenuKeys(key);
			break;
		case -22:
			handleQuitConfirm(key);
			break;
		case -21:
			setPause(false);
			break;
		case -20:
			handleMenuKey(key);
			break;
		default:
			break;
		}
	}

	/**
	 * -7 returns to the map screen at the pause menu state. -6 resets the run and the world, then
	 * hands over to the main menu in state 13.
	 */
	private void handleQuitConfirm(int key) {
		switch (key) {
		case -7:
			if (inPause) {
				GameEngine.currentScreen=game.mapScreen;
				GameEngine.currentScreen.state=-20;
			}
			break;
		case -6:
			setPause(false);
			animTick=0;
			game.mapScreen.resetRun();
			game.mapScreen.resetWorld();
			game.stateManager.requestState(game.mapScreen, game.mainMenu,(byte) 13);
			break;
		default:
			break;
		}
	}

	/**
	 * -7 leaves pause and frees the images setPause loaded. -6 opens entry menuCursor by setting
	 * state to -21 - menuCursor: 0 resumes like -7, 1 opens the quit confirmation (-22), 2 the map
	 * menus (-23) and 3 the help pages (-24). -2 and -1 move over four entries with wrap, (c + 3)
	 * % 4 being one step back.
	 */
	private void handleMenuKey( int key) {
		switch (key) {
		case -7:
		{
			MapScreen.menuMode=0;
			setPause(false);
		    int[] iconsx={5,12,15,19,10,27};
		    clearImages(GameScreen.iconImages, iconsx);
		    int[] smallx={0};
		    clearImages(GameScreen.smallImages, smallx);
			break;
		}
		case -6:
			game.mainMenu.subState=0;
			state = (byte) (-21 - menuCursor);
			MapScreen.menuMode=0;
			if (state == -21) {
				setPause(false);
			    int[] iconsx={5,12,15,19,10,27};
			    clearImages(GameScreen.iconImages, iconsx);
			    int[] smallx={0};
			    clearImages(GameScreen.smallImages, smallx);
			} else if (state == -22) {
				
			} else if (state == -24) {
				// Help pages: each of capacities[13] slots lays out entry i*2+1 of text table 16
				// at 142 by 110 px. pageCount comes from slot 0: 12 lines at 5 per page give 12/5
				// + 1 = 3.
				game.mainMenu.state=2;
				allocLines(StageData.capacities[13]);
				for (int i = 0; i < StageData.capacities[13]; i++) {
					setLine(GameScreen.texts[16][i*2+1], 
							142, 
							110, i);
					game.mainMenu.pageCount=textLines[0].length/lineHeights[0]+1;	
					game.mainMenu.pageIndex=0;
				}
			} else if (state == -25) {
				setPause(false);
				GameEngine.currentScreen=game.mainMenu;	
				game.mainMenu.state=14;
			}
			break;
		case -2:
			menuCursor = (menuCursor + 1) % 4;
			break;
		case -1:
			menuCursor = (menuCursor + 3) % 4;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the view for the current pause state, with map sprites behind each one except the quit
	 * confirmation, which clears the screen and shows one prompt line with the yes/no arrows.
	 */
	public void drawPauseMenu() {
		switch (state) {
		case -26:	
			game.mapScreen.drawSprites();
			game.mainMenu.paintPagedList(32, 36);
			break;
		case -24:
		{
			game.mapScreen.drawSprites();
			game.mainMenu.paintPagedList(32, 36);
		    drawCenteredImage(GameScreen.iconImages[3], 0, 308, 240, 12);
			break;
		}
		case -23:	
			game.mapScreen.drawSprites();
			drawListMenu(GameScreen.texts[14], MapScreen.menuMode);
			break;
		case -22:
			{
			  fillRectAligned(0, 0, 0, 240, 320, 0);
		      String[] msgs = new String[] { "是否回到主菜单" };
		      game.showMessage(msgs, 0, 16777215, 13, 0, 214, 320, Graphics.TOP | Graphics.HCENTER);
		      drawYesNo();
			}
			break;
		case -20:
		{
			game.mapScreen.drawSprites();
			drawListMenu(GameScreen.texts[13], menuCursor);	
			break;
		}
		default:
			break;
		}
	}

  /**
   * Only types above 7 have their text from table 5 laid out in line slot 0 at 144 by 38 px;
   * equipment or no selection sets noPreview instead.
   */
  public void drawPreview()
  {
    if (GameScreen.selectedItem != null && GameScreen.selectedItem.type > 7) {
      GameScreen.noPreview = false;
      setLine(GameScreen.texts[5][GameScreen.selectedItem.id], 144, 38, 0);
    }
    else {
      GameScreen.noPreview = true;
    }
  }
  
  /**
   * Same test for the socketed item at slotIndex, laid out 90 px tall; selectedItem and its
   * sockets must be set.
   */
  public void drawPreviewSlot( byte slotIndex)
  {
    if (GameScreen.selectedItem.sockets[slotIndex] != null && GameScreen.selectedItem.sockets[slotIndex].type > 7) {
      GameScreen.noPreview = false;
      setLine(GameScreen.texts[5][GameScreen.selectedItem.sockets[slotIndex].id], 144, 90, 0);
    }
    else {
      GameScreen.noPreview = true;
    }
  }
  
  /**
   * Asks the platform to open a fixed address; a ConnectionNotFoundException is printed.
   */
  public void openUrl() {
		try {
			game.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
  
  public static void setOrigin( int originX,  int originY,  int panelWidth,  int panelHeight)
  {
    GameScreen.originX = originX;
    GameScreen.originY = originY;
    GameScreen.panelWidth = panelWidth;
    GameScreen.panelHeight = panelHeight;
  }
  
  /**
   * Shows the cell (srcX, srcY, width, height) of a sheet at (x, y) by clipping to the target and
   * shifting the whole image back by the source offset. Cell 3 of 6-px cells at x 50 draws the
   * image at 32 and clips to 50 through 55; the clip stays narrowed afterwards.
   */
  public static void drawImageClipped( Image img,  int x,  int y,  int width,  int height,  int srcX,  int srcY)
  {
    GameScreen.graphics.setClip(x, y, width, height);
    GameScreen.graphics.drawImage(img, x - srcX, y - srcY, 0);
  }
  
  /**
   * Outlines pass width - 1 and height - 1 because drawRect covers one extra pixel, so fill and
   * outline cover the same rectangle.
   */
  public static void drawBox( boolean fill,  int color,  int x,  int y,  int width,  int height)
  {
    GameScreen.graphics.setClip(x, y, width, height);
    GameScreen.graphics.setColor(color);
    if (fill) {
      GameScreen.graphics.fillRect(x, y, width, height);
    }
    else {
      GameScreen.graphics.drawRect(x, y, width - 1, height - 1);
    }
  }
  
  /**
   * A filled box with an outline in a second colour over the same rectangle.
   */
  public void drawBoxPair( int fillColor,  int lineColor,  int x,  int y,  int width,  int height)
  {
    drawBox(true, fillColor, x, y, width, height);
    drawBox(false, lineColor, x, y, width, height);
  }
  
  /**
   * One corner image is used four times through four Sprite transforms, so each corner faces
   * outward. The clip stays on the panel.
   */
  public void drawFramedPanel( Image img,  int fillColor,  int x,  int y,  int width,  int height)
  {
    drawBox(true, fillColor, x, y, width, height);
    drawBox(false, 1784681, x, y, width, height);
    drawBox(false, 13098469, x + 1, y + 1, width - 2, height - 2);
    drawBox(false, 1784681, x + 2, y + 2, width - 4, height - 4);
    drawBox(false, 13098469, x + 1, y + 3, width - 2, height - 6);
    drawBox(false, 1784681, x + 2, y + 4, width - 4, height - 8);
    int cornerWidth = img.getWidth();
    int cornerHeight = img.getHeight();
    // Each drawBox above narrowed the clip to its own rectangle, so the panel clip is set again
    // before the corners.
    GameScreen.graphics.setClip(x, y, width, height);
    drawRegionImage(img, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_NONE, x, y, 0);
    drawRegionImage(img, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_MIRROR, x + width - cornerWidth, y, 0);
    drawRegionImage(img, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_MIRROR_ROT180, x, y + height - cornerHeight, 0);
    drawRegionImage(img, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_ROT180, x + width - cornerWidth, y + height - cornerHeight, 0);
  }
  
  /**
   * Graphics.LEFT (4) in flags draws the sheet's left half at x, and Graphics.RIGHT (8) its right
   * half ending at x+span, so 12 draws both.
   */
  public void drawCenteredImage( Image img,  int x,  int y,  int span,  int flags)
  {
    int halfWidth = img.getWidth() / 2;
    int height = img.getHeight();
    if ((flags & Graphics.LEFT) != 0) {
      drawImageClipped(img, x, y, halfWidth, height, 0, 0);
    }
    if ((flags & Graphics.RIGHT) != 0) {
      drawImageClipped(img, x + span - halfWidth, y, halfWidth, height, halfWidth, 0);
    }
  }
  
  /**
   * Same pulse as drawWobbleFrame. In anchor, Graphics.LEFT (4) or TOP (16) draws the first image
   * and RIGHT (8) or BOTTOM (32) the second, so 48 or 12 draws both.
   */
  public void drawAnchoredImage( Image img,  int dir,  int x,  int y,  int length,  int anchor)
  {
    int imgWidth = img.getWidth();
    int imgHeight = img.getHeight();
    int offset = Math.abs(Math.abs(2 - (game.frameCounter / 3 % 5)) - 2);
    int[] transforms = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR, Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270 };
    GameScreen.graphics.setClip(0, 0, 240, 320);
    if ((anchor & Graphics.LEFT) != 0 || (anchor & Graphics.TOP) != 0) {
      drawRegionImage(img, 0, 0, imgWidth, imgHeight, transforms[dir * 2], x - offset * (1 - dir / 2), y - offset * (dir / 2), 0);
    }
    if ((anchor & Graphics.RIGHT) != 0 || (anchor & Graphics.BOTTOM) != 0) {
      drawRegionImage(img, 0, 0, imgWidth, imgHeight, transforms[dir * 2 + 1], x + (length - imgWidth + offset) * (1 - dir / 2), y + (length - imgHeight + offset) * (dir / 2), 0);
    }
  }
  
  /**
   * Only the first image is drawn (flag 4, Graphics.LEFT). It is shifted left by a third of its
   * width and centred vertically inside height, and the width argument is ignored.
   */
  public void drawImageCentered( Image img,  int x,  int y,  int width,  int height)
  {
    drawAnchoredImage(img, 0, x - img.getWidth() / 3, y + (height - img.getHeight()) / 2, 50, 4);
  }
  
  /**
   * Passes straight to drawRegion without touching the clip, so the result depends on the clip the
   * caller left.
   */
  public static void drawRegionImage( Image src,  int srcX,  int srcY,  int srcWidth,  int srcHeight,  int transform,  int destX,  int destY,  int anchor)
  {
    GameScreen.graphics.drawRegion(src, srcX, srcY, srcWidth, srcHeight, transform, destX, destY, anchor);
  }
  
  /**
   * Width comes from the longest label at 13 px per glyph plus 20, but a label widens it only when
   * its glyphs alone exceed the current width: labels of 4 and 6 glyphs give 72, then 78 > 72
   * gives 98, and the popup is 124 wide and 11 + 21n high. The selected row gets marker images on
   * both sides, the others small squares.
   */
  public void drawListMenu(short[][] labelData, int cursorIndex)
	{
		int numItems = labelData.length;
		int panelWidth = 0;
		int itemH = 13;
		int itemSpacing = 21;
		for (int i = 0; i < numItems; ++i)
		{
			if (labelData[i].length * itemH > panelWidth)
			{
				panelWidth = labelData[i].length * itemH + 20;
			}
		}
		// drawPopupBox sets originX and the static panelWidth, so the this.panelWidth reads below
		// see the popup width, not the local panelWidth.
		drawPopupBox(3106743, panelWidth + 26, 11 + itemSpacing * numItems);
		for (int i = 0; i < numItems; ++i)
		{
			int indicatorX;
			int color;
			if (i == cursorIndex)
			{
				indicatorX = 5;
				drawImageClipped(GameScreen.panelImages[5], this.originX + indicatorX, this.originY + 6 + (itemH - 3) / 2 + i * itemSpacing, 12, 12, 0, 0);
				drawImageClipped(GameScreen.panelImages[5], this.originX + this.panelWidth - 17, this.originY + 6 + (itemH - 3) / 2 + i * itemSpacing, 12, 12, 0, 0);
			}
			else
			{
				color =i == cursorIndex ? 16318333 : 10001484;			
				this.drawBox(true, color, this.originX + 10, this.originY + 11 + (itemH - 3) / 2 + i * itemSpacing, 3, 3);
				this.drawBox(true, color, this.originX + this.panelWidth - 13, this.originY + 11 + (itemH - 3) / 2 + i * itemSpacing, 3, 3);
			}
			color =i == cursorIndex ? 16318333 : 16777215;	
			GameScreen.textRenderer.drawText(labelData[i], this.originX + this.panelWidth / 2, this.originY + 11 + i * itemSpacing, 2, 1, 0, color);
		}
	}

  
  /**
   * Same layout with 14 px per glyph, drawing labels from scrollOffset to the end while the popup
   * height still counts every label.
   */
  public void drawScrollMenu( short[][] labelData,  int selectedIndex,  int startIndex,  int count, int cursor, int scrollOffset)
  {
    int numItems = labelData.length;
    int panelWidth = 0;
    int itemH = 14;
    int itemSpacing = 21;
    for (int i = 0; i < numItems; ++i) {
      if (labelData[i].length * itemH > panelWidth) {
        panelWidth = labelData[i].length * itemH + 20;
      }
    }
    drawPopupBox(3106743, panelWidth + 26, 11 + itemSpacing * numItems);
    for (int i = 0; i + scrollOffset < numItems; ++i) {
      int indicatorX;
      int color;
      if (scrollOffset + i == selectedIndex) {
        indicatorX = 5;
        drawImageClipped(GameScreen.panelImages[5], this.originX + indicatorX, this.originY + 6 + (itemH - 3) / 2 + i * itemSpacing, 12, 12, 0, 0);
        drawImageClipped(GameScreen.panelImages[5], this.originX + this.panelWidth - 17, this.originY + 6 + (itemH - 3) / 2 + i * itemSpacing, 12, 12, 0, 0);
      }
      else {
        color = scrollOffset + i == selectedIndex ? 16318333 : 10001484;
        this.drawBox(true, color, this.originX + 10, this.originY + 11 + (itemH - 3) / 2 + i * itemSpacing, 3, 3);
        this.drawBox(true, color, this.originX + this.panelWidth - 13, this.originY + 11 + (itemH - 3) / 2 + i * itemSpacing, 3, 3);
      }
      color = scrollOffset + i == selectedIndex ? 16318333 : 16777215;
      GameScreen.textRenderer.drawText(labelData[i + scrollOffset], this.originX + this.panelWidth / 2, this.originY + 11 + i * itemSpacing, 2, 1, 0, color);
    }
  }
  
  /**
   * Unit popup with hp and mp bars, the stats above 0 in two columns 76 px apart and rows 19 px
   * apart, and an experience bar. Zero stats leave no gap: with strength 0, defense 5 and agility
   * 3, defense takes column 0 and agility column 1.
   */
  public void drawUnitDetail( PlayerUnit unit)
  {
    drawUnitPanel(unit);
    int[] statValues = { unit.strength, unit.defense, unit.agility, unit.intellect, unit.speed, unit.luck };
    drawLabeledStrip(GameScreen.texts[21][0], unit.hp, unit.maxHp, 0, this.originX + 19, this.originY + 61);
    drawLabeledStrip(GameScreen.texts[21][1], unit.mp, unit.maxMp, 1, this.originX + 19, this.originY + 77);
    int column = 0;
    for (int i = 0; i < 6; ++i) {
      if (statValues[i] > 0) {
        this.drawTextRow(GameScreen.texts[21][2 + i], statValues[i], this.originX + 19 + column % 2 * 76, this.originY + 98 + column / 2 * 19, 0, 3643608, true);
        ++column;
      }
    }
    drawLabeledStrip(GameScreen.texts[6][31], unit.exp, unit.expNext, 2, this.originX + 17, this.originY + 155);
    drawCenteredImage(GameScreen.iconImages[3], this.originX, this.originY + this.panelHeight - 12, 176, 12);
  }
  
  /**
   * Four rows 18 px apart, each with a slot label and the worn item's name, the row at slotIndex
   * highlighted. Every piece's name is looked up, so all four must be set; the socket row shows
   * only the selected piece.
   */
  public void drawEquipScreen( PlayerUnit unit,  int slotIndex)
  {
    drawUnitPanel(unit);
    int rowHeight = 18;
    Item[] slotItems = { unit.weapon, unit.helmet, unit.armor, unit.accessory };
    for (int i = 0; i < 4; ++i) {
      drawBoxPair(3643608, 9094024, this.originX + 22, this.originY + 56 + rowHeight * i, 32, 15);
      GameScreen.textRenderer.drawText(GameScreen.texts[23][i], this.originX + 22 + 16, this.originY + 58 + rowHeight * i, 2, 1, 0, 16700327);
      drawBoxPair((i == slotIndex) ? 3643608 : 1921906, 9094024, this.originX + 65, this.originY + 56 + rowHeight * i, 91, 15);
      GameScreen.textRenderer.drawText(GameScreen.texts[4][slotItems[i].id], this.originX + 65 + 45, this.originY + 57 + rowHeight * i + 1, 2, -1, 0, 16777215);
    }
    if (slotItems[slotIndex] != null) {
      drawSocketRow(slotItems[slotIndex], this.originX + 34, this.originY + 130, -1);
    }
    drawImageCentered(GameScreen.iconImages[11], this.originX + 68, this.originY + 56 + slotIndex * rowHeight, 20, 14);
    drawImageClipped(GameScreen.iconImages[14], this.originX + (176 - GameScreen.iconImages[14].getWidth()) / 2, this.originY + 156, 71, 13, 0, 0);
  }
  
  /**
   * Lists listItems from scroll, at most 75/18 = 4 rows, each with icon cell iconFrame × 14, name
   * from table 4 and count; scroll plus the rows shown must stay within listItems. When
   * socketIndex picks a socket, the hint image depends on that socketed item, not the host, and an
   * empty list shows a hint when phase is not 6 and hintMode is 1.
   */
  public void drawItemDetail( Item item,  int tab,  int cursor,  int scroll,  int socketIndex,  int hintMode)
  {
    drawPopupBox(3106743, 175, 198);
    drawSlotRow(this.originX + 17, this.originY + 6, 151, tab);
    drawBoxPair(1917042, 9094024, this.originX + 13, this.originY + 36, 149, 151);
    int rowHeight = 18;
    int listHeight = 75;
    this.visibleRows = rowsPerPage = listHeight / rowHeight;
    int shown = Math.min(GameScreen.listItems.size(), rowsPerPage);
    for (int i = 0; i < shown; ++i) {
      Item listItem = (Item)GameScreen.listItems.elementAt(scroll + i);
      this.drawBoxPair((i + scroll == cursor) ? 3643608 : 1921906, 9094024, this.originX + 20, this.originY + 44 + i * rowHeight, 136, 15);
      drawImageClipped(GameScreen.iconImages[i + scroll == cursor ? 28 : 9], this.originX + 30, this.originY + 45 + i * rowHeight, 14, 14, listItem.iconFrame * 14, 0);
      GameScreen.textRenderer.drawText(GameScreen.texts[4][listItem.id], this.originX + 86, this.originY + 46 + rowHeight * i, 2, -1, 0, 16777215);
      drawNumberCentered(listItem.count, this.originX + this.panelWidth - 30, this.originY + 46 + rowHeight * i + 3, 0, GameScreen.iconImages[19]);
      drawImageCentered(GameScreen.iconImages[11], this.originX + 15, this.originY + 45 + (cursor - scroll) * rowHeight, 20, 14);
    }
    if (rowsPerPage <= GameScreen.listItems.size()) {
      drawAnchoredImage(GameScreen.iconImages[15], 3, this.originX + 85, this.originY + 40, listHeight + 6, 48);
    }
    drawSocketRow(item, this.originX + 34, this.originY + 140, socketIndex);
    if (socketIndex >= 0 && item != null && item.sockets != null) {
      item = item.sockets[socketIndex];
    }
    if (item != null) {
      drawImageClipped(GameScreen.iconImages[14], this.originX + (176 - GameScreen.iconImages[14].getWidth()) / 2, this.originY + 156, 71, 13, 0, 0);
    }
    if (GameScreen.listItems.isEmpty() && this.phase != 6 && hintMode == 1) {
      GameScreen.textRenderer.drawText(GameScreen.texts[6][44], this.originX + 25, this.originY + 41, 2, 1, 1, 16309248);
    }
    drawCenteredImage(GameScreen.iconImages[3], this.originX, this.originY + this.panelHeight - 12, this.panelWidth, 12);
  }
  
  /**
   * Single-row variant that shows item itself, drawn only when listItems is not empty, with its
   * socket row right beneath it.
   */
  public void drawItemBrowser(Item item, int tab, int cursor, int scroll, int socketIndex)
  {
    drawPopupBox(3106743, 175, 198);
    drawSlotRow(this.originX + 17, this.originY + 6, 151, tab);
    drawBoxPair(1917042, 9094024, this.originX + 13, this.originY + 36, 149, 151);
    int rowHeight = 18;
    rowsPerPage = 1;
    visibleRows = 1;
    int shown = Math.min(listItems.size(), rowsPerPage);
    for (int i = 0; i < shown; ++i) {
      Item listItem = item;
      drawBoxPair((i + scroll == cursor) ? 3643608 : 1921906, 9094024, this.originX + 20, this.originY + 44 + i * rowHeight, 136, 15);
      drawImageClipped(GameScreen.iconImages[i + scroll == cursor ? 28 : 9], this.originX + 30, this.originY + 45 + i * rowHeight, 14, 14, listItem.iconFrame * 14, 0);
      GameScreen.textRenderer.drawText(GameScreen.texts[4][listItem.id], this.originX + 86, this.originY + 46 + rowHeight * i, 2, -1, 0, 16777215);
      drawNumberCentered(listItem.count, this.originX + this.panelWidth - 30, this.originY + 46 + rowHeight * i + 3, 0, GameScreen.iconImages[19]);
      drawImageCentered(GameScreen.iconImages[11], this.originX + 15, this.originY + 45 + (cursor - scroll) * rowHeight, 20, 14);
    }
    drawSocketRow(item, this.originX + 34, this.originY + 44 + rowHeight, socketIndex);
    if (socketIndex >= 0 && item != null && item.sockets != null) {
      item = item.sockets[socketIndex];
    }
    drawCenteredImage(GameScreen.iconImages[3], this.originX, this.originY + this.panelHeight - 12, 176, 12);
  }
  
  /**
   * Shows one equipped item with its socket row, its stat bonuses above 0 in two columns, and line
   * slot 0 as description text.
   */
  public void drawItemInfo(Item equipped)
  {
    drawPopupBox(3106743, 175, 198);
    drawSlotRow(this.originX + 17, this.originY + 6, 151, this.phase);
    drawBoxPair(1917042, 9094024, this.originX + 13, this.originY + 36, 149, 151);
    drawBoxPair(3643608, 9094024, this.originX + 20, this.originY + 44, 136, 15);
    drawImageClipped(GameScreen.iconImages[28], this.originX + 30, this.originY + 45, 14, 14, equipped.iconFrame * 14, 0);
    GameScreen.textRenderer.drawText(GameScreen.texts[4][equipped.id], this.originX + 86, this.originY + 46, 2, -1, 0, 16777215);
    drawNumberCentered(equipped.count, this.originX + this.panelWidth - 30, this.originY + 46 + 3, 0, GameScreen.iconImages[19]);
    drawImageCentered(GameScreen.iconImages[11], this.originX + 15, this.originY + 45, 20, 14);
    drawSocketRow(equipped, this.originX + 34, this.originY + 44 + 18, 0);
    int[] statValues = { equipped.strBonus, equipped.defBonus, equipped.agiBonus, equipped.intBonus, equipped.spdBonus, equipped.luckBonus };
    int column = 0;
    for (int i = 0; i < 6; ++i) {
      if (statValues[i] > 0) {
        drawTextRow(GameScreen.texts[21][2 + i], statValues[i], this.originX + 19 + column % 2 * 76, this.originY + 58 + 18 + column / 2 * 19, 0, 3643608, true);
        ++column;
      }
    }
    drawTextBox(this.originX + 23, this.originY + 148, 133, 30, 0, 2, -1, 0, 16777215);
    drawCenteredImage(GameScreen.iconImages[3], this.originX, this.originY + this.panelHeight - 12, 176, 12);
  }
  
  /**
   * Lists up to 90/18 = 5 skills from selectedSkillIndex, each with its name from table 2 and its
   * mpCost; a scroll marker appears when the unit has more than 5.
   */
  public void drawSkillList( PlayerUnit unit,  int selectedSkill,  int selectedSkillIndex)
  {
    drawUnitPanel(unit);
    int rowHeight = 18;
    this.visibleRows = rowsPerPage = 90 / rowHeight;
    int shown = Math.min(unit.skillCount, rowsPerPage);
    for (int i = 0; i < shown; ++i) {
      drawBoxPair((i + selectedSkillIndex == selectedSkill) ? 3643608 : 1921906, 9094024, this.originX + 20, this.originY + 57 + i * rowHeight, 136, 15);
      GameScreen.textRenderer.drawText(GameScreen.texts[2][unit.skillSlots[i + selectedSkillIndex][0]], this.originX + 34, this.originY + 59 + i * rowHeight, 0, -1, 0, 16777215);
      GameScreen.textRenderer.drawText(GameScreen.texts[6][30], this.originX + 106, this.originY + 59 + i * rowHeight, 0, -1, -1, 16777215);
      this.drawNumberLeft(StageData.skills[unit.skillSlots[i + selectedSkillIndex][0]].mpCost, this.originX + 132, this.originY + 62 + i * rowHeight, 0, GameScreen.iconImages[19]);
      drawImageCentered(GameScreen.iconImages[11], this.originX + 15, this.originY + 57 + (selectedSkill - selectedSkillIndex) * rowHeight, 20, 14);
    }
    if (unit.skillCount > rowsPerPage) {
      drawAnchoredImage(GameScreen.iconImages[15], 3, this.originX + 85, this.originY + 52, 99, 48);
    }
    drawTextBox(this.originX + 23, this.originY + 148, 133, 30, 0, 2, -1, 0, 16777215);
    drawCenteredImage(GameScreen.iconImages[3], this.originX, this.originY + this.panelHeight - 12, 175, 12);
  }
  
  /**
   * Three save rows 43 px apart with level and time. The time splits slotTimes into three
   * two-digit fields: 93775 gives 93775/90000 = 1, 93775/1500 % 60 = 2 and 93775/25 % 60 = 31,
   * shown as 01, 02 and 31. An empty slot's status -1 draws the label with no digits.
   */
  public void drawSaveSlots( int selectedSlot,  int mode)
  {
    this.drawPopupBox(3106743, 175, 195);
    this.drawBoxPair(3643608, 9094024, this.originX + 44, this.originY + 10, 90, 15);
    GameScreen.textRenderer.drawText(GameScreen.texts[6][25 + mode], this.originX + this.panelWidth / 2, this.originY + 12, 2, 1, 0, 16383870);
    int rowSpacing = 43;
    for (int i = 0; i < 3; ++i) {
      GameScreen.textRenderer.drawText(GameScreen.texts[6][27 + i], this.originX + this.panelWidth / 2, this.originY + 38 + i * rowSpacing, 2, 1, 0, 16383870);
      drawBoxPair((i == selectedSlot) ? 3643608 : 1921906, 9094024, this.originX + 6, this.originY + 52 + i * rowSpacing, 163, 20);
      drawLabeledIcon(GameScreen.slotStatus[i], this.originX + 25, this.originY + 58 + i * rowSpacing);
      drawImageClipped(GameScreen.iconImages[21], this.originX + this.panelWidth / 2 - 8, this.originY + 56 + i * rowSpacing, 9, 11, 0, 0);
      drawImageClipped(GameScreen.iconImages[22], this.originX + this.panelWidth / 2 + 19, this.originY + 60 + i * rowSpacing, 3, 5, 0, 0);
      drawImageClipped(GameScreen.iconImages[22], this.originX + this.panelWidth / 2 + 39, this.originY + 60 + i * rowSpacing, 3, 5, 0, 0);
      this.drawNumberRight((int)(GameScreen.slotTimes[i] / 25L % 60L), this.originX + this.panelWidth / 2 + 58, this.originY + 59 + i * rowSpacing, 1, GameScreen.iconImages[19]);
      this.drawNumberRight((int)(GameScreen.slotTimes[i] / 1500L % 60L), this.originX + this.panelWidth / 2 + 38, this.originY + 59 + i * rowSpacing, 1, GameScreen.iconImages[19]);
      this.drawNumberRight((int)(GameScreen.slotTimes[i] / 90000L), this.originX + this.panelWidth / 2 + 18, this.originY + 59 + i * rowSpacing, 1, GameScreen.iconImages[19]);
    }
    drawImageClipped(GameScreen.iconImages[11], this.originX + 5 + game.frameCounter / 2 % 3, this.originY + 52 + 3 + selectedSlot * rowSpacing, 20, 14, 0, 0);
  }
  
  /**
   * Shows the entry at cursorIndex from readyIndexesA or readyIndexesB as picked by
   * MapScreen.listMode, with its text from line slot 0 and a counter of cursorIndex+1 over the
   * list length; an empty list leaves only the frame.
   */
  public void drawSaveSummary( int slotIndex)
  {
    this.drawPopupBox(3106743, 175, 196);
    this.drawBoxPair(1917042, 9094024, this.originX + 13, this.originY + 32, 149, 153);
    drawImageClipped(GameScreen.iconImages[25], this.originX + (this.panelWidth - 37) / 2, this.originY + 7, 37, 24, 0, 0);
    drawImageClipped(GameScreen.iconImages[2], this.originX + (this.panelWidth - 15) / 2, this.originY + 12, 15, 15, slotIndex * 15, 0);
    drawAnchoredImage(GameScreen.iconImages[12], 1, this.originX + (this.panelWidth - 50) / 2, this.originY + 7 + 8, 50, 12);
    if ((MapScreen.listMode == 0 && game.mapScreen.readyIndexesA.length > 0) || (MapScreen.listMode == 1 && game.mapScreen.readyIndexesB.length > 0)) {
      GameScreen.textRenderer.drawText(GameScreen.texts[11][MapScreen.listMode == 0 ? game.mapScreen.readyIndexesA[this.cursorIndex] : game.mapScreen.readyIndexesB[this.cursorIndex]], this.originX + this.panelWidth / 2, this.originY + 39 + 4, 2, 1, 0, 16179968);
      this.drawTextBox(this.originX + 10 + 6, this.originY + 59, 144, 90, 0, 0, -1, 0, 16777215);
      drawPageCounter(this.cursorIndex + 1, MapScreen.listMode == 0 ? game.mapScreen.readyIndexesA.length : game.mapScreen.readyIndexesB.length, this.originX + 85, this.originY + 162);
      drawAnchoredImage(GameScreen.iconImages[15], 3, this.originX + 87, this.originY + 156, 22, 48);
    }
    drawCenteredImage(GameScreen.iconImages[3], this.originX, this.originY + this.panelHeight - 12, this.panelWidth, 12);
  }
  
  /**
   * Centres a popup, since (320 - h) × 120/240 is half the spare height: 175 by 198 gives x 32 and
   * y 61. It sets the shared origin first, so it must precede any origin-relative drawing of that
   * popup.
   */
  public void drawPopupBox( int color,  int popupWidth,  int popupHeight)
  {
    int drawX = (240 - popupWidth) / 2;
    int drawY = (320 - popupHeight) * 120 / 240;
    GameScreen.setOrigin(drawX, drawY, popupWidth, popupHeight);
    drawFramedPanel(GameScreen.iconImages[8], color, drawX, drawY, popupWidth, popupHeight);
  }
  
  /**
   * Standard unit popup, 175 by 190, with header and body box; origin-relative drawing follows it.
   */
  public void drawUnitPanel( PlayerUnit unit)
  {
    drawPopupBox(3106743, 175, 190);
    drawUnitHeader(unit, GameScreen.iconImages[26]);
    drawBoxPair(1917042, 9094024, this.originX + 13, this.originY + 49, 149, 130);
  }
  
  /**
   * The header sheet holds 3 rows stacked vertically and portraitRow picks one: a 48-px sheet has
   * 16-px rows and row 2 starts at 32. The level label and number sit at the header's lower right.
   */
  public void drawUnitHeader( PlayerUnit unit,  Image header)
  {
    int headerWidth = header.getWidth();
    int headerHeight = header.getHeight() / 3;
    int headerX = this.originX + (this.panelWidth - headerWidth) / 2;
    drawImageClipped(header, headerX, this.originY + 14, headerWidth, headerHeight, 0, headerHeight * unit.portraitRow);
    drawAnchoredImage(GameScreen.iconImages[12], 1, headerX - 10, this.originY + 14 + (headerHeight - 7) / 2, headerWidth + 20, 12);
   
    GameScreen.textRenderer.drawText(GameScreen.texts[0][unit.classIndex], this.originX + 40, this.originY + 30, 0, 1, 0, 16775454);
    
    drawImageClipped(GameScreen.iconImages[7], headerX + 6 + 52, this.originY + 14 + headerHeight - 11, 17, 8, 0, 0);
    drawNumberLeft(unit.level, headerX + 78, this.originY + 14 + headerHeight - 10, 0, GameScreen.iconImages[19]);
  }
  
  /**
   * One 11-px icon per socket, 18 px apart: empty sockets use the sheet's last cell and filled
   * ones cell equipLevel + 1, so a 55-px sheet puts empty at 44 and equipLevel 1 at 22. The
   * selected socket blinks to cell 0 in 3 of every 4 four-frame periods unless item is hoverItem,
   * and a counter shows filled over total.
   */
  public void drawSocketRow(Item item, int baseX, int baseY, int selectedIndex)
  {
    if (item != null && item.sockets != null) {
      int totalSockets = item.sockets.length;
      int iconSheetW = GameScreen.iconImages[24].getWidth();
      int filledCount = 0;
      for (int i = 0; i < totalSockets; ++i)
      {
        int iconOffsetX;
        if (item.sockets[i] == null)
        {
          iconOffsetX = iconSheetW - 11;
        }
        else
        {
          ++filledCount;
          iconOffsetX = (item.sockets[i].equipLevel + 1) * 11;
        }
        drawImageClipped(GameScreen.iconImages[24], baseX + i * 18, baseY, 11, 11, iconOffsetX, 0);
      }
      if (selectedIndex >= 0 && game.frameCounter / 4 % 4 != 0 && item != GameScreen.hoverItem) {
        drawImageClipped(GameScreen.iconImages[24], baseX + selectedIndex * 18, baseY, 11, 11, 0, 0);
      }
      this.drawPageCounter(filledCount, totalSockets, this.originX + 130, baseY + 3);
    }
  }
  
  /**
   * Eight 32-px tabs spaced width/9 apart (151 gives 16) overlap, so unselected tabs are drawn
   * from 7 down to 0 and the selected one last, lying on top with its highlighted frame and icon.
   */
  public void drawSlotRow( int baseX, int baseY,  int width,  int selectedIndex)
  {
    int spacing = width / 9;
    for (int i = 7; i >= 0; --i)
    {
      if (i == selectedIndex) {
        continue;
      }
      drawImageClipped(GameScreen.panelImages[4], baseX + spacing * i, baseY, 32, 30, 32, 0);
      drawImageClipped(GameScreen.panelImages[3], baseX + spacing * i + 7, baseY + 5, 17, 17, 17 * i, 0);
    }
    drawImageClipped(GameScreen.panelImages[4], baseX + spacing * selectedIndex, baseY, 32, 30, 0, 0);
    drawImageClipped(GameScreen.panelImages[2], baseX + spacing * selectedIndex + 7, baseY + 5, 17, 17, 17 * selectedIndex, 0);
  }
  
  /**
   * A label image with the number 20 px to its right.
   */
  public void drawLabeledIcon( int value,  int baseX,  int baseY)
  {
    drawImageClipped(GameScreen.iconImages[7], baseX, baseY, 17, 8, 0, 0);
    drawNumberLeft(value, baseX + 20, baseY + 1, 0, GameScreen.iconImages[19]);
  }
  
  /**
   * The value and its label (entry 39 + labelIndex) appear only when value > 0; the total with
   * entry 41 always appears at half the width.
   */
  public void drawLabeledValue( int labelIndex,  int value,  int total,  int baseX,  int baseY,  int width)
  {
    if (value > 0)
    {
      drawTextRow(GameScreen.texts[6][39 + labelIndex], -1, baseX, baseY, 28, 3643608, true);
      drawNumberLeft(value, baseX + 28, baseY + 3, 0, GameScreen.iconImages[19]);
    }
    drawTextRow(GameScreen.texts[6][41], -1, baseX + width / 2, baseY, 28, 3643608, true);
    drawNumberLeft(total, baseX + width / 2 + 28, baseY + 3, 0, GameScreen.iconImages[19]);
  }
  
  /**
   * index must be 0 or 1; the value is price / divisor, such as 300 / 2 = 150, shown beside the
   * player's gold.
   */
  public void drawGemSlot(int divisor, int index, Item item)
  {
    if (item != null)
    {
			int[] values = { -1, -1 };
			values[index] = item.price / divisor;
      drawLabeledValue(index, values[index], PlayerUnit.gold, this.originX + 20, this.originY + 121, 140);
    }
  }
  
  /**
   * A label box sized at 13 px per glyph plus 6, then a bar 11 px to its right.
   */
  public void drawLabeledStrip( short[] label,  int value,  int max,  int barIndex,  int baseX,  int baseY)
  {
    int itemHeight = 13;
    int labelWidth = label.length * itemHeight + 6;
    drawBoxPair(3643608, 9094024, baseX, baseY, labelWidth, itemHeight + 2);
    GameScreen.textRenderer.drawText(label, baseX + labelWidth / 2, baseY + 2, 2, 1, 0, 16700327);
    drawBar(value, max, barIndex, baseX + labelWidth + 11, baseY + 2);
  }
  
  /**
   * Counter above a 65-by-5 bar: background from row 15 of iconImages[0], fill from row barIndex ×
   * 5 with width 65 × value / max. max is raised to at least 1 so 0 never divides, and 30 of 120
   * fills 16 px.
   */
  public void drawBar(int value, int max, int barIndex, int x, int y)
  {
    int width = 65;
    int height = 5;
    drawPageCounter(value, max, x + 29, y);
    drawBox(true, 0, x, y + 8, width, height);
    drawImageClipped(GameScreen.iconImages[0], x, y + 8, width, height, 0, 15);
    drawImageClipped(GameScreen.iconImages[0], x, y + 8, width * value / Math.max(1, max), height, 0, barIndex * height);
  }
  
  /**
   * Box width is minWidth unless the label needs more: with minWidth 28, 2 glyphs (26 px) keep 28
   * and 3 glyphs (39 px) give 45. A negative value draws no number.
   */
  public void drawTextRow( short[] labelData,  int value,  int x,  int y,  int minWidth,  int frameColor,  boolean framed)
  {
    int itemHeight = 13;
    int boxWidth = minWidth;
    if (minWidth <= labelData.length * itemHeight)
    {
      boxWidth = labelData.length * itemHeight + 6;
    }
    if (framed)
    {
      drawBoxPair(frameColor, 9094024, x, y, boxWidth, itemHeight + 2);
    }
    GameScreen.textRenderer.drawText(labelData, x + boxWidth / 2, y + 2, 2, 1, 0, 16700327);
    if (value >= 0)
    {
      this.drawNumberLeft(value, x + boxWidth + 3, y + (itemHeight + 2 - 8) / 2, 0, GameScreen.iconImages[16]);
    }
  }
  
  /**
   * A separator cell at x, with current right-aligned ending at x and total starting at x + 7.
   */
  public void drawPageCounter( int current,  int total,  int x,  int y)
  {
    drawImageClipped(GameScreen.iconImages[5], x, y, 7, 7, 0, 0);
    this.drawNumberCentered(current, x, y, 0, GameScreen.iconImages[19]);
    this.drawNumberLeft(total, x + 7, y, 0, GameScreen.iconImages[19]);
  }
  
  /**
   * Frames 0 and 1 of the arrow sheet at the two bottom corners of the screen.
   */
  public void drawYesNo()
  {
    drawArrow(0, 308, (byte)0);
    drawArrow(228, 308, (byte)1);
  }
}
