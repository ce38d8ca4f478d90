/*
 * Exercises the bag, the gear filters, item effects, sockets, the healing skill and list cursors
 * through GameScreen's static methods and the map screen. Before each test a new game is started
 * and left on the map, so the bag starts empty and the roster is a new game's. Item ids are rows
 * of StageData.items: 0 sword and 1 axe (type 0), 2 helmet, 3 armour, 4 accessory, 5 potion (8), 6
 * stat raiser (10), 7 knock-out (11), 8 harmful (12), 9 gem (13), 10 key item (17). The expected
 * numbers come from those rows and from unitStats row 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The bag, gear, gems, items, the healing skill and list cursors, on a new game's roster.
 */
public class InventoryTest extends GameTest
{
  PlayerUnit[] roster;

  @Before
  public void newGameWithAnEmptyBag() throws Exception
  {
    // Goes back through the main menu each time, so nothing a previous test changed carries over
    // into the new game.
    freshGame();
    roster = GameScreen.roster;
    // The gear and item assertions below check roster[0], the unit put on the focus card here.
    MapScreen.focusCard = roster[0];
  }

  /**
   * Returns the bag's last element, which is the stacked entry rather than a new one when the id
   * stacks: a second add(5) after add(5) returns the first potion.
   */
  static Item add(int id)
  {
    GameScreen.addItem((short) id);
    return (Item) GameScreen.bagItems.lastElement();
  }

  static void assertListed(Object... expected)
  {
    // Item has no equals of its own, so the list must hold the very same objects, in the same
    // order.
    assertEquals(new Vector(java.util.Arrays.asList(expected)), GameScreen.listItems);
  }

  /**
   * Groups 0 to 3 are weapon, helmet, armour and accessory; any other group falls through to the
   * accessory filter.
   */
  static void filter(int group, int slot)
  {
    switch (group) {
    case 0:
      GameScreen.filterWeaponSlot(slot);
      break;
    case 1:
      GameScreen.filterHelmetSlot(slot);
      break;
    case 2:
      GameScreen.filterArmorSlot(slot);
      break;
    default:
      GameScreen.filterAccessorySlot(slot);
    }
  }

  @Test
  public void bagAddsStacksAndRemoves()
  {
    Item potion = add(5);
    add(5);
    Item gem = add(9);
    assertEquals(2, GameScreen.bagItems.size());
    // The second potion stacks onto the first, so the two ids make two bag entries.
    assertEquals(2, potion.count);
    GameScreen.removeItem((short) 5);
    assertEquals(1, potion.count);
    GameScreen.removeItem((short) 5);
    assertFalse(GameScreen.containsItem(potion));
    assertTrue(GameScreen.containsItem(gem));
  }

  @Test
  public void stackingStopsAt99AndOnlyWornGearStacks()
  {
    Item potion = add(5);
    for (int i = 0; i < 120; ++i) {
      GameScreen.addItem((short) 5);
    }
    // One potion plus 120 more additions stops at 99.
    assertEquals(99, potion.count);
    // The sword is a default weapon, so it stacks; nobody starts with the axe.
    Item sword = add(0);
    add(0);
    assertEquals(2, sword.count);
    // The axe has no owner at a new game, so each one is a separate entry with count 1.
    Item axe = add(1);
    Item secondAxe = add(1);
    assertNotSame(axe, secondAxe);
    assertEquals(1, axe.count);
    Item thirdAxe = new Item();
    thirdAxe.setId((short) 1);
    // An Item object added directly is appended as that same object.
    GameScreen.addItemObj(thirdAxe);
    assertSame(thirdAxe, GameScreen.bagItems.lastElement());
    // Adding the sword object itself raises the stack's count to 3 instead of appending it.
    GameScreen.addItemObj(sword);
    assertEquals(3, sword.count);

    GameScreen.removeItemObj(secondAxe);
    assertFalse(GameScreen.containsItem(secondAxe));
    assertTrue(GameScreen.containsItem(axe));
    GameScreen.removeItem((short) 1);
    assertFalse("by id, the first entry goes", GameScreen.containsItem(axe));
    assertTrue(GameScreen.containsItem(thirdAxe));
  }

  @Test
  public void eachGearFilterListsItsModes()
  {
    // Slots below n are the roster's units; n and up pick the listing modes that the comments
    // below describe.
    int n = roster.length;
    Item axe = add(1);
    Item sword = add(0);
    add(2);
    Item armour = add(3);
    add(4);
    // A unit's own slot: what it wears, then bag pieces of its slot type other than its default.
    filter(0, 0);
    assertListed(roster[0].weapon, axe);
    for (int group = 1; group < 4; ++group) {
      filter(group, 0);
      assertEquals(1, GameScreen.listItems.size());
    }
    // The party's changed gear, then the bag's unworn gear; then the unworn gear alone.
    filter(0, n);
    assertListed(axe);
    filter(0, n + 1);
    assertListed(axe);
    for (int group = 1; group < 4; ++group) {
      filter(group, n);
      assertListed();
      filter(group, n + 1);
      assertListed();
    }
    // Free sockets, then used ones.
    filter(0, n + 2);
    assertListed(sword);
    filter(1, n + 2);
    assertListed();
    filter(2, n + 2);
    assertListed(armour);
    // Filling the armour's only socket moves it from the free-socket list to the used-socket list.
    GameScreen.attachSocketItem(armour, 0, add(9));
    filter(2, n + 2);
    assertListed();
    filter(2, n + 3);
    assertListed(armour);
    filter(0, n + 3);
    assertListed();

    // Once the axe is worn, the unit's own slot lists a new default sword that is not in the bag,
    // then the axe.
    GameScreen.equipItem(axe);
    filter(0, 0);
    assertEquals("a fresh default first", 0, ((Item) GameScreen.listItems.elementAt(0)).id);
    assertFalse(GameScreen.containsItem((Item) GameScreen.listItems.elementAt(0)));
    assertSame(axe, GameScreen.listItems.elementAt(1));
    assertEquals(2, GameScreen.listItems.size());
    filter(0, n);
    assertListed(axe);
    filter(0, n + 1);
    assertListed();
  }

  @Test
  public void kindFiltersAndLoadersListTheirTypes()
  {
    add(0);
    Item potion = add(5);
    Item statUp = add(6);
    Item smoke = add(7);
    Item poison = add(8);
    Item gem = add(9);
    Item key = add(10);
    // Types 8 to 11 give the potion (8), the stat raiser (10) and the knock-out item (11), in the
    // bag's order.
    GameScreen.filterKind8to11();
    assertListed(potion, statUp, smoke);
    GameScreen.filterKind12();
    assertListed(poison);
    GameScreen.filterKind17();
    assertListed(key);
    GameScreen.filterByKind(0);
    assertListed(gem);
    GameScreen.filterByKind(1);
    assertListed(gem);
    GameScreen.filterByKind(2);
    assertListed();
    GameScreen.filterByKind(5);
    assertListed();
    GameScreen.addWeaponEntry(new short[] { 1, 0 });
    GameScreen.addUsableEntry(new short[] { 5, 8 });
    GameScreen.addWeaponEntry(new short[] { 5, 8 });
    // Three loader calls on a filled list add two entries; nothing clears the list first.
    assertEquals("loaders append", 2, GameScreen.listItems.size());
  }

  @Test
  public void equippingSwapsTheOldPieceBackAndMovesItsBonuses()
  {
    PlayerUnit unit = roster[0];
    Item oldSword = unit.weapon;
    Item axe = add(1);
    // Class 0 base strength 10 plus the sword's 5; agility 6 plus the sword's 1.
    assertEquals(10 + 5, unit.strength);
    assertEquals(6 + 1, unit.agility);
    GameScreen.equipItem(axe);
    assertSame(axe, unit.weapon);
    assertEquals(1, unit.weaponItemId);
    assertFalse(GameScreen.containsItem(axe));
    assertTrue(GameScreen.containsItem(oldSword));
    assertEquals(10 + 7, unit.strength);
    assertEquals(6, unit.agility);
    // statB follows strength through recalcStats.
    assertEquals(17, unit.statB);

    GameScreen.addItem((short) 0);
    assertEquals(2, oldSword.count);
    // The sword stack holds 2, so equipping it wears a split-off copy and leaves 1 in the bag.
    GameScreen.equipItem(oldSword);
    assertNotSame("one sword of the stack is worn on its own", oldSword, unit.weapon);
    assertEquals(0, unit.weapon.id);
    assertEquals(1, oldSword.count);
    assertEquals(10 + 5, unit.strength);
  }

  @Test
  public void equippingMovesTheAccessoryLevelAndClampsHpAndMp()
  {
    PlayerUnit unit = roster[0];
    Item ring = add(4);
    ring.equipLevel = 3;
    ring.levelBonus = 5;
    ring.mpBonus = 0;
    unit.mp = unit.maxMp;
    // maxMp 35 is the class's 30 plus the starting accessory's mp bonus of 5.
    assertEquals(35, unit.mp);
    GameScreen.equipItem(ring);
    assertEquals(3, unit.accessoryLevel);
    // The old accessory's level bonus of 2 comes off and the ring's 5 goes on.
    assertEquals(2 - 2 + 5, unit.accessoryPoints);
    // Losing the old accessory's 5 mp lowers maxMp to 30, and mp is clamped down to match.
    assertEquals(30, unit.maxMp);
    assertEquals(30, unit.mp);

    Item helmet = add(2);
    helmet.hpBonus = 0;
    unit.hp = 150;
    GameScreen.equipItem(helmet);
    // maxHp 150 is the class's 120 plus the helmet's 10 and the armour's 20; the new helmet gives
    // no hp, so maxHp drops to 140 and hp 150 is clamped to 140.
    assertEquals(140, unit.maxHp);
    assertEquals(140, unit.hp);
    assertEquals(140, unit.statA);
  }

  @Test
  public void usingAPotionHealsAndTakesOneFromTheBag()
  {
    PlayerUnit unit = roster[0];
    unit.hp = 50;
    Item potion = add(5);
    add(5);
    Vector targets = new Vector();
    targets.addElement(unit);
    GameScreen.applyItemEffects(targets, potion);
    // The potion's row gives 50 hp and 10 mp: hp 50 becomes 100, and mp stays at its maximum.
    assertEquals(100, unit.hp);
    assertEquals("mp stops at its maximum", 35, unit.mp);
    assertEquals(1, potion.count);
    GameScreen.applyItemEffects(new Vector(), potion);
    assertFalse("an empty target list still uses one", GameScreen.containsItem(potion));
  }

  @Test
  public void statUpsKnockOutsAndHarmfulItems()
  {
    PlayerUnit unit = roster[0];
    BattleUnit enemy = new BattleUnit();
    enemy.side = 1;
    enemy.hp = enemy.maxHp = 20;
    enemy.mp = 3;
    enemy.maxMp = 10;
    Vector targets = new Vector();
    targets.addElement(unit);
    // The stat raiser's hp 5 and strength 1 are added to the maxima for good: maxHp 150 becomes
    // 155 and strength 15 becomes 16.
    GameScreen.applyItemEffects(targets, add(6));
    assertEquals(155, unit.maxHp);
    assertEquals(125, unit.hp);
    assertEquals(16, unit.strength);
    assertEquals(155, unit.statA);
    assertEquals(16, unit.statB);

    targets.removeAllElements();
    targets.addElement(enemy);
    GameScreen.applyItemEffects(targets, add(7));
    assertTrue(enemy.knockedOut);
    // The harmful item's hp 30 and mp 5 are taken away: hp 20 and mp 3 both floor at 0.
    GameScreen.applyItemEffects(targets, add(8));
    assertEquals("30 damage floors at 0", 0, enemy.hp);
    assertEquals(0, enemy.mp);
    // Each item was used once, so every stack of one has left the bag.
    assertTrue(GameScreen.bagItems.isEmpty());
  }

  @Test
  public void aGemInASocketAddsItsBonusesUntilTakenOut()
  {
    Item sword = add(0);
    Item gem = add(9);
    // The gem's strength 3, defence 1, equip level 2 and level bonus 1 are added to the sword, and
    // the socket holds a copy of the gem rather than the bag's object.
    GameScreen.attachSocketItem(sword, 0, gem);
    assertEquals(1, sword.usedSockets);
    assertEquals(9, sword.sockets[0].id);
    assertNotSame(gem, sword.sockets[0]);
    assertEquals(5 + 3, sword.strBonus);
    assertEquals(1, sword.defBonus);
    assertEquals(2, sword.equipLevel);
    assertEquals(1, sword.levelBonus);
    assertFalse(GameScreen.containsItem(gem));
    GameScreen.detachSocketItem(sword, 0);
    assertEquals(0, sword.usedSockets);
    assertNull(sword.sockets[0]);
    assertEquals(5, sword.strBonus);
    assertEquals(0, sword.defBonus);
    assertEquals(0, sword.equipLevel);
    assertEquals(0, sword.levelBonus);
    assertEquals("the gem is back in the bag", 9, ((Item) GameScreen.bagItems.lastElement()).id);
  }

  @Test
  public void socketsRefuseWhenFullAndBonusesFloorAtZero()
  {
    Item armour = add(3);
    GameScreen.addItem((short) 9);
    GameScreen.addItem((short) 9);
    Item gems = (Item) GameScreen.bagItems.lastElement();
    GameScreen.attachSocketItem(armour, 0, gems);
    // The armour has a single socket, so the second attach is refused and the stack of 2 gems
    // loses only one.
    GameScreen.attachSocketItem(armour, 0, gems);
    assertEquals("the full socket takes no second gem", 1, gems.count);
    assertEquals(4 + 1, armour.defBonus);
    // With defBonus zeroed, taking out the gem's defence 1 leaves 0 rather than -1.
    armour.defBonus = 0;
    GameScreen.detachSocketItem(armour, 0);
    assertEquals(0, armour.defBonus);
    assertEquals(20, armour.hpBonus);

    Item sword = add(0);
    GameScreen.attachSocketItem(sword, 0, gems);
    GameScreen.attachSocketItem(sword, 1, gems);
    // The sword has two sockets; its equip level stays 2 while either of them still holds a gem.
    GameScreen.detachSocketItem(sword, 0);
    assertEquals("a used socket keeps the level", 2, sword.equipLevel);
    GameScreen.detachSocketItem(sword, 1);
    assertEquals(0, sword.equipLevel);
  }

  @Test
  public void theHealingSkillHealsByValuePlusIntellectAndCostsMp()
  {
    PlayerUnit caster = roster[0];
    PlayerUnit target = roster[1];
    target.hp = 40;
    game.mapScreen.applySkill(caster, target, 0);
    // Skill 0's value 30 plus the caster's intellect 5 (class 0 base), and its mp cost of 8 is
    // paid from 30.
    assertEquals(40 + 30 + 5, target.hp);
    assertEquals(30 - 8, caster.mp);
    target.hp = 110;
    caster.mp = 3;
    // 110 + 35 = 145 is capped at maxHp 120, and mp 3 - 8 floors at 0.
    game.mapScreen.applySkill(caster, target, 0);
    assertEquals("capped at maxHp", 120, target.hp);
    assertEquals("mp floors at 0", 0, caster.mp);
  }

  @Test
  public void listCursorsStepAndScroll()
  {
    MapScreen list = game.mapScreen;
    list.scrollIndex = 0;
    short cursor = 0;
    for (int i = 0; i < 3; ++i) {
      // Arguments are key, list length, rows per page and cursor; three -2 presses step 0 to 3 and
      // scroll one row on a four-row page.
      cursor = list.moveCursor(-2, 10, 4, cursor);
    }
    assertEquals(3, cursor);
    assertEquals(1, list.scrollIndex);
    // Key -5 and an empty list both leave the cursor where it is.
    assertEquals(3, list.moveCursor(-5, 10, 4, cursor));
    assertEquals(3, list.moveCursor(-2, 0, 4, cursor));
  }

  @Test
  public void listCursorsWrapAtBothEnds()
  {
    MapScreen list = game.mapScreen;
    list.scrollIndex = 0;
    // -1 from the top wraps to the last entry, 9, and scrolls to 6 so that rows 6 to 9 fill the
    // page.
    short cursor = list.moveCursor(-1, 10, 4, (short) 0);
    assertEquals(9, cursor);
    assertEquals(6, list.scrollIndex);
    cursor = list.moveCursor(-3, 10, 4, cursor);
    cursor = list.moveCursor(-3, 10, 4, cursor);
    cursor = list.moveCursor(-3, 10, 4, cursor);
    assertEquals(6, cursor);
    assertEquals("a row is kept above the cursor", 5, list.scrollIndex);
    // -4 from the last entry wraps to the first and scrolls back to 0.
    cursor = list.moveCursor(-4, 10, 4, (short) 9);
    assertEquals(0, cursor);
    assertEquals(0, list.scrollIndex);
    assertEquals(2, list.moveCursor(-1, 3, 4, (short) 0));
    assertEquals("a short list never scrolls", 0, list.scrollIndex);
    list.scrollIndex = 5;
    // On a two-row page scrolled to 5, moving from 5 up to 4 scrolls to 4.
    assertEquals(4, list.moveCursor(-1, 10, 2, (short) 5));
    assertEquals(4, list.scrollIndex);
  }
}
