/*
 * Supplies fixed int id lists and the int positions used to read single entries out of them; the
 * class has no methods and keeps no state that changes, since every field is public static final.
 * Each constant named attrSetNIndexK holds the value K and marks position K of the array attrSetN,
 * so a reader takes attrSetN[attrSetNIndexK] to get one id. The two halves are linked only by
 * matching numbers. Reordering, inserting or removing an entry in an array moves what its position
 * constants select, with no error at compile time or run time. Because the class is abstract, it
 * cannot be created directly with new.
 */
package app.res;

// Attribute id arrays and the positions of single attributes within them.
public abstract class ResourceIds {

  /**
   * Positions into attrSet5, which has 42 entries, so the valid range is 0 to 41. For example,
   * attrSet5[attrSet5Index1] is attrSet5[1], which is 16842901. The constants for one array are
   * spread through this list in no set order. Only each value matters, not where it is declared.
   */
  public static final int attrSet5Index1 = 1;
  /**
   * Positions into attrSet50, which has 22 entries (0 to 21). Its named positions run 0 through 16
   * and then 19, 20 and 21. Positions 17 and 18 have no constant, so those entries can be read
   * only with a literal index. Example: attrSet50[attrSet50Index2] is attrSet50[2], which is
   * 16843192.
   */
  public static final int attrSet50Index2 = 2;
  /**
   * Positions into attrSet55, which has 11 entries (0 to 10). Position 5 has no named constant.
   * Example: attrSet55[attrSet55Index8] is attrSet55[8], which is 2130969012.
   */
  public static final int attrSet55Index8 = 8;
  /**
   * attrSet88 holds one id, so 0 is its only position that does not throw
   * ArrayIndexOutOfBoundsException.
   */
  public static final int attrSet88Index0 = 0;
  /**
   * Positions into attrSet106, which has 16 entries (0 to 15). The named positions are 0 through
   * 10, 12 and 14. Entries 11, 13 and 15 have no constant.
   */
  public static final int attrSet106Index8 = 8;
  /**
   * Positions into attrSet108, the longest array indexed by name here, with 72 entries (0 to 71).
   * Worked example: entries 0 to 42 come first, so position 43 holds 2130969122 and
   * attrSet108[attrSet108Index44] gives the next value, 2130969123. Named positions cover 0
   * through 59 and 62 through 71. Positions 60 and 61 have none.
   */
  public static final int attrSet108Index44 = 44;
  public static final int attrSet5Index2 = 2;
  public static final int attrSet50Index3 = 3;
  public static final int attrSet55Index9 = 9;
  public static final int attrSet106Index9 = 9;
  public static final int attrSet108Index45 = 45;
  public static final int attrSet5Index3 = 3;
  public static final int attrSet50Index4 = 4;
  public static final int attrSet55Index10 = 10;
  public static final int attrSet106Index10 = 10;
  public static final int attrSet108Index46 = 46;
  public static final int attrSet5Index4 = 4;
  public static final int attrSet50Index5 = 5;
  public static final int attrSet106Index12 = 12;
  public static final int attrSet108Index47 = 47;
  public static final int attrSet5Index5 = 5;
  public static final int attrSet50Index6 = 6;
  /**
   * Positions into attrSet91, which has 10 entries. Its constants Index0 through Index9 name every
   * position, so no entry of this array needs a literal index.
   */
  public static final int attrSet91Index0 = 0;
  public static final int attrSet106Index14 = 14;
  public static final int attrSet108Index48 = 48;
  public static final int attrSet5Index6 = 6;
  public static final int attrSet50Index7 = 7;
  public static final int attrSet91Index1 = 1;
  public static final int attrSet108Index49 = 49;
  public static final int attrSet5Index7 = 7;
  public static final int attrSet50Index8 = 8;
  /**
   * Positions into attrSet58, a two-entry array. Its entry at position 1, 2130969805, is also the
   * only entry of attrSet103 and the last entry of attrSet55. The same id can therefore be reached
   * through different arrays at different positions.
   */
  public static final int attrSet58Index0 = 0;
  public static final int attrSet91Index2 = 2;
  /**
   * attrSet107 has one entry, so position 0 is its only valid index.
   */
  public static final int attrSet107Index0 = 0;
  public static final int attrSet108Index50 = 50;
  public static final int attrSet5Index8 = 8;
  public static final int attrSet50Index9 = 9;
  public static final int attrSet58Index1 = 1;
  public static final int attrSet91Index3 = 3;
  public static final int attrSet108Index51 = 51;
  public static final int attrSet5Index9 = 9;
  public static final int attrSet50Index10 = 10;
  public static final int attrSet91Index4 = 4;
  /**
   * Start of the low positions of attrSet108. Its constants for 0 to 43 are declared after the
   * ones for 44 to 59. Declaration order has no effect on Java constants, so this ordering does
   * not change any value.
   */
  public static final int attrSet108Index0 = 0;
  public static final int attrSet108Index52 = 52;
  public static final int attrSet5Index10 = 10;
  public static final int attrSet50Index11 = 11;
  /**
   * Positions into attrSet59, which has two entries. Both ids, 2130969539 and 2130969547, also
   * appear side by side in several larger arrays, such as attrSet108 at positions 61 and 62.
   * attrSet59Index0 therefore cannot stand in for a position in those arrays.
   */
  public static final int attrSet59Index0 = 0;
  public static final int attrSet91Index5 = 5;
  public static final int attrSet108Index1 = 1;
  public static final int attrSet108Index53 = 53;
  public static final int attrSet5Index11 = 11;
  public static final int attrSet50Index12 = 12;
  public static final int attrSet59Index1 = 1;
  public static final int attrSet91Index6 = 6;
  public static final int attrSet108Index2 = 2;
  public static final int attrSet108Index54 = 54;
  public static final int attrSet5Index12 = 12;
  public static final int attrSet50Index13 = 13;
  public static final int attrSet91Index7 = 7;
  public static final int attrSet108Index3 = 3;
  public static final int attrSet108Index55 = 55;
  public static final int attrSet5Index13 = 13;
  /**
   * Positions into attrSet24, whose two entries are 2130968681 and 2130968682. attrSet26 holds
   * only the first of these, so index 0 gives the same id in both arrays, but index 1 is valid
   * only for attrSet24.
   */
  public static final int attrSet24Index0 = 0;
  public static final int attrSet50Index14 = 14;
  public static final int attrSet91Index8 = 8;
  public static final int attrSet108Index4 = 4;
  public static final int attrSet108Index56 = 56;
  public static final int attrSet5Index14 = 14;
  public static final int attrSet24Index1 = 1;
  public static final int attrSet50Index15 = 15;
  /**
   * Positions into attrSet61, which has three entries. Its entries at positions 1 and 2 are the
   * same ids as in attrSet62. The two arrays differ only at position 0.
   */
  public static final int attrSet61Index0 = 0;
  public static final int attrSet91Index9 = 9;
  public static final int attrSet108Index5 = 5;
  public static final int attrSet108Index57 = 57;
  public static final int attrSet5Index15 = 15;
  public static final int attrSet50Index16 = 16;
  public static final int attrSet61Index1 = 1;
  public static final int attrSet108Index6 = 6;
  public static final int attrSet108Index58 = 58;
  public static final int attrSet5Index16 = 16;
  public static final int attrSet50Index19 = 19;
  public static final int attrSet61Index2 = 2;
  public static final int attrSet108Index7 = 7;
  public static final int attrSet108Index59 = 59;
  public static final int attrSet5Index17 = 17;
  /**
   * attrSet26 has a single entry, so Index0 is the only position it supports.
   */
  public static final int attrSet26Index0 = 0;
  public static final int attrSet50Index20 = 20;
  /**
   * Positions into attrSet93, which has 8 entries (0 to 7). Only positions 2 through 6 are named.
   * Entries 0, 1 and 7 have no constant.
   */
  public static final int attrSet93Index2 = 2;
  public static final int attrSet108Index8 = 8;
  public static final int attrSet108Index62 = 62;
  public static final int attrSet5Index18 = 18;
  public static final int attrSet50Index21 = 21;
  /**
   * Positions into attrSet62. It shares its last two entries with attrSet61, so attrSet62Index1
   * and attrSet61Index1 select the same id (16844159), while index 0 gives different ids.
   */
  public static final int attrSet62Index0 = 0;
  public static final int attrSet93Index3 = 3;
  public static final int attrSet108Index9 = 9;
  public static final int attrSet108Index63 = 63;
  public static final int attrSet5Index19 = 19;
  public static final int attrSet62Index1 = 1;
  public static final int attrSet93Index4 = 4;
  public static final int attrSet108Index10 = 10;
  public static final int attrSet108Index64 = 64;
  public static final int attrSet5Index20 = 20;
  /**
   * Positions into attrSet51, which has four entries. Index0 through Index3 name all of them.
   */
  public static final int attrSet51Index0 = 0;
  public static final int attrSet62Index2 = 2;
  public static final int attrSet93Index5 = 5;
  public static final int attrSet108Index11 = 11;
  public static final int attrSet108Index65 = 65;
  public static final int attrSet5Index21 = 21;
  public static final int attrSet51Index1 = 1;
  public static final int attrSet93Index6 = 6;
  public static final int attrSet108Index12 = 12;
  public static final int attrSet108Index66 = 66;
  public static final int attrSet5Index22 = 22;
  /**
   * Positions into attrSet30, which has three entries (0 to 2), each with a constant.
   */
  public static final int attrSet30Index0 = 0;
  public static final int attrSet51Index2 = 2;
  public static final int attrSet108Index13 = 13;
  public static final int attrSet108Index67 = 67;
  public static final int attrSet5Index23 = 23;
  public static final int attrSet30Index1 = 1;
  public static final int attrSet51Index3 = 3;
  /**
   * Positions into attrSet64, which has five entries. Index0 through Index4 cover the whole array.
   */
  public static final int attrSet64Index0 = 0;
  public static final int attrSet108Index14 = 14;
  public static final int attrSet108Index68 = 68;
  public static final int attrSet5Index24 = 24;
  public static final int attrSet30Index2 = 2;
  public static final int attrSet64Index1 = 1;
  public static final int attrSet108Index15 = 15;
  public static final int attrSet108Index69 = 69;
  public static final int attrSet5Index25 = 25;
  /**
   * Positions into attrSet52, which has 10 entries (0 to 9). Positions 0 and 5 have no constant.
   * The named ones are 1 to 4 and 6 to 9.
   */
  public static final int attrSet52Index1 = 1;
  public static final int attrSet64Index2 = 2;
  /**
   * Positions into attrSet96, which has 10 entries. Index0 through Index9 name every position.
   */
  public static final int attrSet96Index0 = 0;
  public static final int attrSet108Index16 = 16;
  public static final int attrSet108Index70 = 70;
  public static final int attrSet5Index26 = 26;
  public static final int attrSet52Index2 = 2;
  public static final int attrSet64Index3 = 3;
  public static final int attrSet96Index1 = 1;
  public static final int attrSet108Index17 = 17;
  public static final int attrSet108Index71 = 71;
  /**
   * The groupIndex values run 3 through 21 and then 23, with no 22. Each value equals the number
   * in its name. No array in this class is paired with them by name, so their range has to be
   * checked against whatever array a caller indexes.
   */
  public static final int groupIndex3 = 3;
  public static final int attrSet5Index27 = 27;
  public static final int attrSet52Index3 = 3;
  public static final int attrSet64Index4 = 4;
  public static final int attrSet96Index2 = 2;
  public static final int attrSet108Index18 = 18;
  public static final int groupIndex4 = 4;
  public static final int attrSet5Index28 = 28;
  public static final int attrSet52Index4 = 4;
  public static final int attrSet96Index3 = 3;
  public static final int attrSet108Index19 = 19;
  /**
   * Positions into attrSet109, which has three entries (0 to 2), each named.
   */
  public static final int attrSet109Index0 = 0;
  public static final int groupIndex5 = 5;
  public static final int attrSet5Index29 = 29;
  public static final int attrSet52Index6 = 6;
  public static final int attrSet96Index4 = 4;
  public static final int attrSet108Index20 = 20;
  public static final int attrSet109Index1 = 1;
  /**
   * The attr_ constants range from 0 to 8 and repeat. For example, attr_do, attr_for and
   * attr_native are all 1, and attr_final, attr_new and attr_transient are all 2. They cannot
   * serve as unique keys, and a value is meaningful only for the array its caller indexes.
   */
  public static final int attr_const = 7;
  public static final int groupIndex6 = 6;
  public static final int attrSet5Index30 = 30;
  public static final int attrSet52Index7 = 7;
  public static final int attrSet96Index5 = 5;
  public static final int attrSet108Index21 = 21;
  public static final int attrSet109Index2 = 2;
  public static final int attr_do = 1;
  public static final int groupIndex7 = 7;
  public static final int attrSet5Index31 = 31;
  public static final int attrSet52Index8 = 8;
  public static final int attrSet96Index6 = 6;
  public static final int attrSet108Index22 = 22;
  public static final int attr_else = 8;
  public static final int groupIndex8 = 8;
  public static final int attrSet5Index32 = 32;
  public static final int attrSet52Index9 = 9;
  public static final int attrSet96Index7 = 7;
  public static final int attrSet108Index23 = 23;
  public static final int attr_final = 2;
  public static final int attr_for = 1;
  public static final int groupIndex9 = 9;
  public static final int attrSet5Index33 = 33;
  public static final int attrSet96Index8 = 8;
  public static final int attrSet108Index24 = 24;
  public static final int groupIndex10 = 10;
  public static final int attrSet5Index34 = 34;
  /**
   * Positions into attrSet53, which has 10 entries. Index0 through Index9 cover it fully.
   */
  public static final int attrSet53Index0 = 0;
  public static final int attrSet96Index9 = 9;
  public static final int attrSet108Index25 = 25;
  public static final int groupIndex11 = 11;
  public static final int attrSet5Index35 = 35;
  public static final int attrSet53Index1 = 1;
  public static final int attrSet108Index26 = 26;
  public static final int attr_instanceof = 0;
  public static final int groupIndex12 = 12;
  public static final int attrSet5Index36 = 36;
  public static final int attrSet53Index2 = 2;
  public static final int attrSet108Index27 = 27;
  public static final int groupIndex13 = 13;
  public static final int attrSet5Index37 = 37;
  public static final int attrSet53Index3 = 3;
  public static final int attrSet108Index28 = 28;
  public static final int groupIndex14 = 14;
  public static final int attrSet5Index39 = 39;
  public static final int attrSet53Index4 = 4;
  public static final int attrSet108Index29 = 29;
  public static final int groupIndex15 = 15;
  public static final int attrSet5Index40 = 40;
  public static final int attrSet53Index5 = 5;
  public static final int attrSet108Index30 = 30;
  public static final int groupIndex16 = 16;
  public static final int attrSet5Index41 = 41;
  public static final int attrSet53Index6 = 6;
  public static final int attrSet108Index31 = 31;
  public static final int attr_native = 1;
  public static final int attr_new = 2;
  public static final int groupIndex17 = 17;
  public static final int attrSet53Index7 = 7;
  public static final int attrSet108Index32 = 32;
  public static final int groupIndex18 = 18;
  public static final int attrSet53Index8 = 8;
  public static final int attrSet108Index33 = 33;
  public static final int attr_public = 6;
  public static final int groupIndex19 = 19;
  public static final int attrSet53Index9 = 9;
  public static final int attrSet108Index34 = 34;
  public static final int groupIndex20 = 20;
  /**
   * Positions into attrSet8, a two-entry array. Index0 and Index1 are its only valid positions.
   */
  public static final int attrSet8Index0 = 0;
  /**
   * Positions into attrSet49, which has six entries (0 to 5), all named.
   */
  public static final int attrSet49Index0 = 0;
  public static final int attrSet108Index35 = 35;
  public static final int groupIndex21 = 21;
  public static final int attrSet8Index1 = 1;
  public static final int attrSet49Index1 = 1;
  public static final int attrSet106Index0 = 0;
  public static final int attrSet108Index36 = 36;
  public static final int attr_strictfp = 5;
  public static final int attr_synchronized = 0;
  /**
   * groupIndex23 follows groupIndex21 directly. Code that loops over group positions by counting
   * up cannot assume a constant exists for every number in between.
   */
  public static final int groupIndex23 = 23;
  public static final int attrSet49Index2 = 2;
  public static final int attrSet55Index0 = 0;
  public static final int attrSet106Index1 = 1;
  public static final int attrSet108Index37 = 37;
  public static final int attr_this = 4;
  public static final int attr_transient = 2;
  public static final int attr_try = 0;
  /**
   * Positions into attrSet9, which has three entries. The entry at Index1, 2130969341, is also the
   * only entry of attrSet83.
   */
  public static final int attrSet9Index0 = 0;
  public static final int attrSet49Index3 = 3;
  public static final int attrSet55Index1 = 1;
  /**
   * attrSet83 holds one entry, so Index0 is its only valid position. It selects the same id as
   * attrSet9[attrSet9Index1].
   */
  public static final int attrSet83Index0 = 0;
  public static final int attrSet106Index2 = 2;
  public static final int attrSet108Index38 = 38;
  public static final int attrSet9Index1 = 1;
  public static final int attrSet49Index4 = 4;
  public static final int attrSet55Index2 = 2;
  public static final int attrSet106Index3 = 3;
  public static final int attrSet108Index39 = 39;
  public static final int attrSet9Index2 = 2;
  public static final int attrSet49Index5 = 5;
  public static final int attrSet55Index3 = 3;
  public static final int attrSet106Index4 = 4;
  public static final int attrSet108Index40 = 40;
  public static final int attr_while = 3;
  public static final int attrSet55Index4 = 4;
  public static final int attrSet106Index5 = 5;
  public static final int attrSet108Index41 = 41;
  /**
   * First position of attrSet50. It selects 16842964, which is also the first entry of
   * staticAttrIds and attrSet116.
   */
  public static final int attrSet50Index0 = 0;
  public static final int attrSet55Index6 = 6;
  public static final int attrSet106Index6 = 6;
  public static final int attrSet108Index42 = 42;
  /**
   * First position of attrSet5. It selects 16842804, which is also the first entry of
   * packageAttrIds, implementsAttrIds, attrSet89, attrSet90, attrSet109 and attrSet111.
   */
  public static final int attrSet5Index0 = 0;
  public static final int attrSet50Index1 = 1;
  public static final int attrSet55Index7 = 7;
  public static final int attrSet106Index7 = 7;
  public static final int attrSet108Index43 = 43;
  /**
   * Holds 29 ids. final fixes only the array reference. Its elements can still be assigned, and
   * every reader shares this one instance, so a write anywhere changes what all later lookups see.
   * Five of its ids also appear in superAttrIds, but at different positions.
   */
  public static final int[] finallyAttrIds = {2130968651, 2130968658, 2130968659, 2130968898, 2130968899, 2130968900,
      2130968901, 2130968902, 2130968903, 2130968942, 2130968961, 2130968962, 2130968994, 2130969119, 2130969127,
      2130969133, 2130969134, 2130969138, 2130969158, 2130969181, 2130969304, 2130969437, 2130969487, 2130969494,
      2130969495, 2130969615, 2130969619, 2130969752, 2130969766};
  /**
   * One-element array, so index 0 is its only valid position. Its id, 16842931, also leads
   * attrSet19 and attrSet44 and starts attrSet77.
   */
  public static final int[] volatileAttrIds = {16842931};
  public static final int[] abstractAttrIds = {16843071};
  /**
   * Zero-length array. Its length is 0, so any index, even 0, throws
   * ArrayIndexOutOfBoundsException, and a loop over it runs no times.
   */
  public static final int[] returnAttrIds = {};
  /**
   * Holds six ids. Five of them are also in finallyAttrIds. Only 2130968813 is unique to this
   * array among the two.
   */
  public static final int[] superAttrIds = {2130968651, 2130968658, 2130968813, 2130969119, 2130969619, 2130969766};
  /**
   * Two-entry array. Its ids appear in no other array in this class.
   */
  public static final int[] classAttrIds = {2130969024, 2130969164};
  public static final int[] defaultAttrIds = {16842994, 2130968724, 2130968727, 2130969293, 2130969294, 2130969433,
      2130969559, 2130969567};
  /**
   * Same six ids in the same order as attrSet99, but as a separate array instance. Arrays.equals
   * on the two returns true, while == returns false, and a write to one does not affect the other.
   */
  public static final int[] gotoAttrIds = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  /**
   * Two entries. Its second id, 16843161, is also the first entry of throwsAttrIds and the only
   * entry of attrSet100, so the same id sits at index 1 here and at index 0 there.
   */
  public static final int[] caseAttrIds = {16842960, 16843161};
  /**
   * Four entries. Position 0 matches attrSet100[0]. The other three ids occur nowhere else in this
   * class.
   */
  public static final int[] throwsAttrIds = {16843161, 16843849, 16843850, 16843851};
  public static final int[] staticAttrIds = {16842964, 16843919, 16844096, 2130968994, 2130969025, 2130969282,
      2130969283, 2130969284, 2130969605};
  public static final int[] interfaceAttrIds = {2130969596, 2130969597, 2130969601, 2130969602};
  public static final int[] catchAttrIds = {2130969278, 2130969279, 2130969280};
  /**
   * Zero-length array, like returnAttrIds. Any index access throws, and iteration does nothing.
   */
  public static final int[] throwAttrIds = {};
  public static final int[] protectedAttrIds = {16843033, 2130969585, 2130969749, 2130969750};
  public static final int[] ifAttrIds = {16843074, 2130969743, 2130969744, 2130969745};
  /**
   * Seven entries. Its first id is shared with packageAttrIds and several attrSet arrays, and the
   * remaining six are consecutive values from 16843117 upward, except for a gap after 16843120.
   */
  public static final int[] implementsAttrIds = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
      16843667};
  /**
   * Holds 22 ids in ascending order. The first entry, 16842804, is the same leading id found in
   * attrSet5 and attrSet109.
   */
  public static final int[] packageAttrIds = {16842804, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649,
      2130968975, 2130968976, 2130968977, 2130968978, 2130968980, 2130968981, 2130968982, 2130968983, 2130968998,
      2130969057, 2130969093, 2130969103, 2130969207, 2130969286, 2130969662, 2130969717};
  /**
   * The largest keyword-named list. Its ids are in ascending order, with the two smaller values
   * first. Keeping that order matters to any lookup that relies on it. Adding an id in the middle
   * shifts the position of every later entry.
   */
  public static final int[] continueAttrIds = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581,
      2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
      2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
      2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
      2130968610, 2130968614, 2130968619, 2130968620, 2130968621, 2130968622, 2130968642, 2130968697, 2130968716,
      2130968717, 2130968718, 2130968719, 2130968720, 2130968729, 2130968730, 2130968756, 2130968767, 2130968826,
      2130968827, 2130968828, 2130968830, 2130968831, 2130968832, 2130968833, 2130968858, 2130968860, 2130968882,
      2130968913, 2130968958, 2130968959, 2130968960, 2130968964, 2130968969, 2130968987, 2130968988, 2130968991,
      2130968992, 2130968993, 2130969133, 2130969151, 2130969289, 2130969290, 2130969291, 2130969292, 2130969295,
      2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969464,
      2130969465, 2130969466, 2130969486, 2130969488, 2130969502, 2130969504, 2130969505, 2130969506, 2130969531,
      2130969532, 2130969533, 2130969534, 2130969577, 2130969578, 2130969627, 2130969685, 2130969687, 2130969688,
      2130969689, 2130969691, 2130969692, 2130969693, 2130969694, 2130969705, 2130969706, 2130969769, 2130969770,
      2130969772, 2130969773, 2130969810, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828, 2130969829,
      2130969830, 2130969831, 2130969832, 2130969833};
  /**
   * Holds 22 ascending ids. No named position constants refer to it, so callers index it by
   * literal positions or iterate it whole.
   */
  public static final int[] breakAttrIds = {2130968652, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666,
      2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676,
      2130969135, 2130969136, 2130969361, 2130969443, 2130969445, 2130969807, 2130969808};
  /**
   * Nine entries. Its first id is the only one below 2130968576, and the rest are in ascending
   * order.
   */
  public static final int[] switchAttrIds = {16843065, 2130969124, 2130969159, 2130969373, 2130969552, 2130969554,
      2130969781, 2130969784, 2130969789};
  public static final int[] extendsAttrIds = {2130968618, 2130968660, 2130968994, 2130969043, 2130969044, 2130969045,
      2130969046, 2130969047, 2130969048, 2130969049, 2130969128, 2130969369, 2130969436, 2130969457, 2130969459,
      2130969460, 2130969516};
  /**
   * Three entries. Its first id, 16843072, also appears in attrSet3, attrSet14 and attrSet110 at
   * different positions.
   */
  public static final int[] privateAttrIds = {16843072, 2130968888, 2130969175};
  /**
   * Holds 24 ascending ids. Its first three, 16843039, 16843040 and 16843840, match the first
   * three entries of attrSet93.
   */
  public static final int[] importAttrIds = {16843039, 16843040, 16843840, 2130968660, 2130968683, 2130968684,
      2130968685, 2130968686, 2130968687, 2130968689, 2130968690, 2130968691, 2130968692, 2130969111, 2130969310,
      2130969311, 2130969312, 2130969457, 2130969459, 2130969460, 2130969463, 2130969539, 2130969547, 2130969551};
  /**
   * Single-entry array, so index 0 is its only valid position.
   */
  public static final int[] attrSet1 = {2130968623};
  public static final int[] attrSet2 = {2130969501, 2130969550};
  public static final int[] attrSet3 = {16843071, 16843072, 2130968733, 2130968734, 2130968735, 2130968737,
      2130968738, 2130968739, 2130968904, 2130968905, 2130968907, 2130968908, 2130968910};
  public static final int[] attrSet4 = {16843016, 2130968753, 2130968754, 2130968755};
  /**
   * Holds 42 ids in ascending order, matched by the attrSet5Index constants 0 to 41. There is no
   * constant for position 38. Inserting an id here would shift every entry after the insert point
   * and leave each later constant pointing one place early.
   */
  public static final int[] attrSet5 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
      2130968759, 2130968760, 2130968764, 2130968765, 2130968768, 2130968769, 2130968770, 2130968772, 2130968773,
      2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968783, 2130968784, 2130968785, 2130968787,
      2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130969011, 2130969125,
      2130969139, 2130969143, 2130969518, 2130969539, 2130969547, 2130969556, 2130969707, 2130969722};
  public static final int[] attrSet6 = {2130968758, 2130968779, 2130968780, 2130968781, 2130969535, 2130969568,
      2130969569};
  public static final int[] attrSet7 = {2130969160, 2130969162, 2130969163};
  public static final int[] attrSet8 = {2130968802, 2130968805};
  public static final int[] attrSet9 = {2130968803, 2130969341, 2130969536};
  public static final int[] attrSet10 = {2130968817, 2130968818, 2130968819, 2130968911, 2130969027, 2130969028,
      2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969042, 2130969105, 2130969364,
      2130969525, 2130969527, 2130969606, 2130969752, 2130969754, 2130969755, 2130969762, 2130969765, 2130969768};
  public static final int[] attrSet11 = {2130969216, 2130969217};
  public static final int[] attrSet12 = {16843173, 16843551, 16844359, 2130968624, 2130969203};
  public static final int[] attrSet13 = {16843015, 2130968721, 2130968731, 2130968732};
  /**
   * One of the longest arrays, in ascending order. It shares its first entry, 16842948, with
   * attrSet15, attrSet17, attrSet42 and attrSet86. Because no position constants refer to it,
   * reordering it affects only callers that use literal indexes.
   */
  public static final int[] attrSet14 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
      16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
      16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968627,
      2130968630, 2130968678, 2130968679, 2130968680, 2130968752, 2130968893, 2130968894, 2130968974, 2130969073,
      2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082,
      2130969083, 2130969084, 2130969085, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969114,
      2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226,
      2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235,
      2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
      2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253,
      2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262,
      2130969263, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
      2130969273, 2130969276, 2130969281, 2130969423, 2130969424, 2130969472, 2130969479, 2130969484, 2130969496,
      2130969497, 2130969498, 2130969792, 2130969794, 2130969796, 2130969815};
  /**
   * Largely the same ascending run of ids as attrSet14, but it is a different set. For example, it
   * includes 16842965 through 16842969, which attrSet14 does not. A position taken from one array
   * is not valid for the other.
   */
  public static final int[] attrSet15 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
      16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
      16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968678, 2130968679, 2130968680,
      2130968752, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968890, 2130968893, 2130968894,
      2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081,
      2130969082, 2130969083, 2130969084, 2130969085, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
      2130969114, 2130969210, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
      2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
      2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242,
      2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
      2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260,
      2130969261, 2130969262, 2130969263, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
      2130969271, 2130969272, 2130969273, 2130969276, 2130969277, 2130969281};
  public static final int[] attrSet16 = {2130968896, 2130969483};
  /**
   * Close to attrSet14 but not identical, since it adds ids such as 16843189 and 16843190 near the
   * start. Every later entry therefore sits at a different position than in attrSet14.
   */
  public static final int[] attrSet17 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
      16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
      16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
      2130968627, 2130968630, 2130968678, 2130968679, 2130968680, 2130968752, 2130968889, 2130968893, 2130968894,
      2130968957, 2130968974, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079,
      2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969087, 2130969088, 2130969089,
      2130969090, 2130969091, 2130969114, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
      2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232,
      2130969233, 2130969234, 2130969235, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242,
      2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
      2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969260, 2130969261,
      2130969262, 2130969263, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
      2130969272, 2130969273, 2130969276, 2130969281, 2130969423, 2130969424, 2130969472, 2130969479, 2130969484,
      2130969498, 2130969794, 2130969796};
  public static final int[] attrSet18 = {2130969202, 2130969604};
  public static final int[] attrSet19 = {16842931, 2130969213, 2130969214, 2130969215, 2130969264, 2130969274,
      2130969275};
  public static final int[] attrSet20 = {2130968640, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940,
      2130968941, 2130968943, 2130968944, 2130968945, 2130969371};
  public static final int[] attrSet21 = {2130968635, 2130968636, 2130968677, 2130968825, 2130968979, 2130969110,
      2130969576, 2130969728};
  /**
   * Single-entry array holding 2130968994. That id recurs in many other arrays, such as attrSet23,
   * attrSet25 and attrSet108, at a different position in each.
   */
  public static final int[] attrSet22 = {2130968994};
  public static final int[] attrSet23 = {2130968816, 2130968994, 2130969035, 2130969036, 2130969125, 2130969556,
      2130969560};
  public static final int[] attrSet24 = {2130968681, 2130968682};
  public static final int[] attrSet25 = {16842766, 2130968660, 2130968661, 2130968696, 2130968994, 2130969011,
      2130969050, 2130969051, 2130969125, 2130969137, 2130969363, 2130969493, 2130969518, 2130969539, 2130969547,
      2130969556, 2130969803};
  public static final int[] attrSet26 = {2130968681};
  public static final int[] attrSet27 = {2130969192, 2130969287};
  public static final int[] attrSet28 = {2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
      2130969101};
  public static final int[] attrSet29 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969092, 2130969102,
      2130969103, 2130969104, 2130969801};
  public static final int[] attrSet30 = {16843017, 16843264, 2130969107};
  /**
   * Three entries. attrSet32 drops the middle id, so index 1 gives 16842960 here but 16842961
   * there.
   */
  public static final int[] attrSet31 = {16842755, 16842960, 16842961};
  /**
   * Two entries, equal to attrSet31 with its position 1 removed. Its index 1 matches attrSet31
   * index 2.
   */
  public static final int[] attrSet32 = {16842755, 16842961};
  public static final int[] attrSet33 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
      16843275, 16844048, 16844049, 16844050, 16844051};
  public static final int[] attrSet34 = {16843173, 16844052};
  public static final int[] attrSet35 = {2130968626, 2130968693, 2130968715, 2130968912, 2130968933, 2130969152,
      2130969153, 2130969154, 2130969155, 2130969455, 2130969520, 2130969521, 2130969522, 2130969817};
  public static final int[] attrSet36 = {2130969310, 2130969311, 2130969312, 2130969457, 2130969459, 2130969460,
      2130969463};
  public static final int[] attrSet37 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
      16843558, 16843559, 16843560, 16843770, 16843840, 2130968935, 2130969108, 2130969423, 2130969425, 2130969792,
      2130969794, 2130969796};
  public static final int[] attrSet38 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843770, 16843840, 2130968935, 2130969108, 2130969423, 2130969425, 2130969794, 2130969796,
      2130969819, 2130969820, 2130969821, 2130969822, 2130969823};
  public static final int[] attrSet39 = {2130968935, 2130968974, 2130969108, 2130969200, 2130969425, 2130969472,
      2130969474, 2130969475, 2130969476, 2130969477, 2130969570, 2130969794};
  public static final int[] attrSet40 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843770, 16843840, 2130968935, 2130969108, 2130969423, 2130969425, 2130969794, 2130969796,
      2130969818, 2130969819, 2130969820, 2130969821, 2130969822};
  public static final int[] attrSet41 = {2130969108, 2130969425, 2130969426, 2130969427, 2130969446, 2130969448,
      2130969449, 2130969798, 2130969799, 2130969800, 2130969812, 2130969813, 2130969814};
  public static final int[] attrSet42 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
      16843701, 16843702, 2130968678, 2130968679, 2130968680, 2130968752, 2130968893, 2130968894, 2130969114,
      2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226,
      2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235,
      2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
      2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969253, 2130969254,
      2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
      2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
      2130969276, 2130969281, 2130969362, 2130969366, 2130969372, 2130969376};
  public static final int[] attrSet43 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968962, 2130968967,
      2130969367, 2130969555};
  public static final int[] attrSet44 = {16842931, 16842996, 16842997, 16843137};
  public static final int[] attrSet45 = {2130969157, 2130969161};
  public static final int[] attrSet46 = {16843436, 16843437};
  public static final int[] attrSet47 = {2130968653, 2130968654, 2130968655, 2130968656};
  public static final int[] attrSet48 = {2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318};
  public static final int[] attrSet49 = {16843296, 16843916, 2130969563, 2130969564, 2130969565, 2130969566};
  /**
   * Holds 22 ascending ids, indexed by the attrSet50Index constants. The entries at positions 17
   * and 18, 2130969141 and 2130969142, have no named constant.
   */
  public static final int[] attrSet50 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968660,
      2130968661, 2130968921, 2130968994, 2130969138, 2130969140, 2130969141, 2130969142, 2130969144, 2130969145,
      2130969518, 2130969539, 2130969547, 2130969607, 2130969608, 2130969767};
  public static final int[] attrSet51 = {16842766, 2130968757, 2130969535, 2130969569};
  public static final int[] attrSet52 = {16843277, 2130968946, 2130968947, 2130968948, 2130968949, 2130969442,
      2130969503, 2130969834, 2130969835, 2130969836};
  public static final int[] attrSet53 = {16843191, 16843192, 16843193, 16843194, 2130969173, 2130969185, 2130969186,
      2130969193, 2130969194, 2130969198};
  public static final int[] attrSet54 = {16843237, 2130968736, 2130968759, 2130968761, 2130968762, 2130968763,
      2130968764, 2130969518, 2130969539, 2130969547, 2130969598, 2130969607, 2130969608};
  /**
   * Eleven ascending ids, indexed by the attrSet55Index constants. Position 5, 2130968731, has no
   * named constant, and its last entry, 2130969805, is also the sole entry of attrSet103.
   */
  public static final int[] attrSet55 = {16843015, 2130968721, 2130968723, 2130968725, 2130968726, 2130968731,
      2130968751, 2130968766, 2130969012, 2130969019, 2130969805};
  public static final int[] attrSet56 = {2130969599, 2130969600};
  public static final int[] attrSet57 = {2130968963, 2130968965, 2130968966, 2130968968, 2130969208};
  public static final int[] attrSet58 = {2130968731, 2130969805};
  public static final int[] attrSet59 = {2130969539, 2130969547};
  public static final int[] attrSet60 = {2130969731, 2130969732, 2130969733, 2130969785, 2130969786, 2130969787};
  public static final int[] attrSet61 = {16843958, 16844159, 2130969286};
  public static final int[] attrSet62 = {16842804, 16844159, 2130969286};
  public static final int[] attrSet63 = {2130968804, 2130969201};
  public static final int[] attrSet64 = {2130969305, 2130969307, 2130969436, 2130969616, 2130969753};
  public static final int[] attrSet65 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  public static final int[] attrSet66 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
      16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968625,
      2130968897, 2130969144, 2130969145, 2130969444, 2130969553, 2130969775};
  public static final int[] attrSet67 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
      2130969492, 2130969609};
  public static final int[] attrSet68 = {2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382};
  public static final int[] attrSet69 = {2130968627, 2130968630, 2130968974, 2130969422, 2130969424, 2130969472,
      2130969496, 2130969497, 2130969498, 2130969794};
  public static final int[] attrSet70 = {2130969447, 2130969450};
  public static final int[] attrSet71 = {2130968633, 2130968934, 2130969210, 2130969383, 2130969423, 2130969557};
  public static final int[] attrSet72 = {2130968950, 2130969211};
  public static final int[] attrSet73 = {2130969659, 2130969660, 2130969661};
  public static final int[] attrSet74 = {16843093, 16843097, 16843173, 2130969309, 2130969539};
  public static final int[] attrSet75 = {2130968660, 2130968994, 2130969171, 2130969172, 2130969177, 2130969178,
      2130969182, 2130969183, 2130969184, 2130969196, 2130969197, 2130969198, 2130969206, 2130969368};
  public static final int[] attrSet76 = {2130969118, 2130969180, 2130969370, 2130969457, 2130969463};
  public static final int[] attrSet77 = {16842931, 16842964, 16842973, 16843039, 2130968699, 2130968965, 2130968966,
      2130968985, 2130968994, 2130969118, 2130969172, 2130969174, 2130969176, 2130969177, 2130969178, 2130969179,
      2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969195,
      2130969198, 2130969199, 2130969368, 2130969539, 2130969547, 2130969610, 2130969611, 2130969612, 2130969613,
      2130969776};
  public static final int[] attrSet78 = {2130968801, 2130969658};
  public static final int[] attrSet79 = {2130968641, 2130968971, 2130968972, 2130968973, 2130969285, 2130969358,
      2130969365, 2130969428, 2130969440, 2130969452, 2130969519, 2130969580, 2130969581, 2130969582, 2130969583,
      2130969584, 2130969777, 2130969778, 2130969779};
  public static final int[] attrSet80 = {16843126, 16843465, 2130969454};
  public static final int[] attrSet81 = {2130969595};
  public static final int[] attrSet82 = {16842972, 16843551, 2130969252, 2130969423, 2130969815};
  public static final int[] attrSet83 = {2130969341};
  public static final int[] attrSet84 = {2130969374, 2130969806};
  public static final int[] attrSet85 = {2130969456, 2130969462};
  public static final int[] attrSet86 = {16842948, 16842987, 16842993, 2130969052, 2130969053, 2130969054,
      2130969055, 2130969056, 2130969212, 2130969517, 2130969575, 2130969586};
  public static final int[] attrSet87 = {2130969165};
  public static final int[] attrSet88 = {2130968688};
  public static final int[] attrSet89 = {16842804, 16843087, 16843088, 2130968951, 2130968953, 2130968994,
      2130969106, 2130969126, 2130969436, 2130969607, 2130969608, 2130969751};
  public static final int[] attrSet90 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
      2130968628, 2130968629, 2130968644, 2130968806, 2130968887, 2130968952, 2130969113, 2130969118, 2130969126,
      2130969146, 2130969209, 2130969499, 2130969500, 2130969528, 2130969529, 2130969530, 2130969614, 2130969623,
      2130969804, 2130969816};
  /**
   * Ten ascending ids, each named by an attrSet91Index constant. The run skips 2130968921, so the
   * ids are not all consecutive even though the positions are.
   */
  public static final int[] attrSet91 = {2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968922,
      2130968923, 2130968924, 2130968925, 2130968926};
  public static final int[] attrSet92 = {2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909,
      2130968910, 2130969539, 2130969547, 2130969607, 2130969608};
  /**
   * Eight ids. The named positions 2 to 6 select 16843840 through 2130969539. Entries 0, 1 and 7
   * are reached only by literal index.
   */
  public static final int[] attrSet93 = {16843039, 16843040, 16843840, 2130968660, 2130968683, 2130968915,
      2130969539, 2130969547};
  public static final int[] attrSet94 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969115, 2130969116,
      2130969204, 2130969205, 2130969375, 2130969729, 2130969730, 2130969734, 2130969735, 2130969736, 2130969740,
      2130969741, 2130969742, 2130969746, 2130969747, 2130969748, 2130969781, 2130969782, 2130969783, 2130969788};
  public static final int[] attrSet95 = {2130969572, 2130969573, 2130969574};
  public static final int[] attrSet96 = {16843039, 2130968612, 2130968631, 2130968657, 2130968660, 2130968661,
      2130968994, 2130969359, 2130969539, 2130969547};
  public static final int[] attrSet97 = {16842930, 16843126, 16843131, 16843362, 2130969487};
  public static final int[] attrSet98 = {16842960, 2130968895};
  /**
   * Same contents as gotoAttrIds but a distinct instance, so changing one leaves the other as it
   * was.
   */
  public static final int[] attrSet99 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  /**
   * Single entry, the same id found at caseAttrIds[1] and throwsAttrIds[0].
   */
  public static final int[] attrSet100 = {16843161};
  public static final int[] attrSet101 = {2130968954};
  public static final int[] attrSet102 = {16843044, 16843045, 16843074, 2130969558, 2130969579, 2130969625,
      2130969626, 2130969628, 2130969737, 2130969738, 2130969739, 2130969780, 2130969790, 2130969791};
  public static final int[] attrSet103 = {2130969805};
  public static final int[] attrSet104 = {16842754, 16842994, 16843087};
  public static final int[] attrSet105 = {2130969629, 2130969630, 2130969631, 2130969632, 2130969633, 2130969634,
      2130969635, 2130969636, 2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969642, 2130969643,
      2130969644, 2130969645, 2130969646, 2130969647, 2130969648, 2130969649, 2130969650, 2130969652, 2130969653,
      2130969655, 2130969656, 2130969657};
  /**
   * Sixteen ascending ids, indexed by the attrSet106Index constants. Positions 11, 13 and 15
   * (16843108, 16844165 and 2130969103) have no constant.
   */
  public static final int[] attrSet106 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
      16843106, 16843107, 16843108, 16843692, 16844165, 2130969093, 2130969103, 2130969662, 2130969717};
  public static final int[] attrSet107 = {2130969712};
  /**
   * Holds 72 ascending ids, the array the attrSet108Index constants 0 to 59 and 62 to 71 point
   * into. Entries 60 and 61, 2130969490 and 2130969491, have no constant. Any change to its length
   * or order must be mirrored in those constants.
   */
  public static final int[] attrSet108 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
      2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712,
      2130968713, 2130968714, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130969001,
      2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969013, 2130969014,
      2130969015, 2130969016, 2130969017, 2130969018, 2130969020, 2130969021, 2130969026, 2130969120, 2130969121,
      2130969122, 2130969123, 2130969129, 2130969130, 2130969131, 2130969132, 2130969467, 2130969468, 2130969469,
      2130969470, 2130969471, 2130969480, 2130969481, 2130969482, 2130969489, 2130969490, 2130969491, 2130969539,
      2130969547, 2130969588, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593, 2130969594, 2130969620,
      2130969621, 2130969622};
  /**
   * Three entries, each named by attrSet109Index0 to attrSet109Index2. Its first id is the common
   * 16842804.
   */
  public static final int[] attrSet109 = {16842804, 2130969009, 2130969010};
  public static final int[] attrSet110 = {16842927, 16843072, 2130968722, 2130968814, 2130968815, 2130968898,
      2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130969304, 2130969306, 2130969360, 2130969368,
      2130969434, 2130969435, 2130969487, 2130969615, 2130969617, 2130969618, 2130969752, 2130969756, 2130969757,
      2130969758, 2130969759, 2130969760, 2130969761, 2130969763, 2130969764};
  public static final int[] attrSet111 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
      2130968660};
  public static final int[] attrSet112 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
      16843559, 16843560, 16843770, 16843840, 2130969792};
  public static final int[] attrSet113 = {16842960, 2130968650, 2130968891, 2130968892, 2130968989, 2130969211,
      2130969420, 2130969472, 2130969587, 2130969793, 2130969795};
  public static final int[] attrSet114 = {2130968895, 2130969512, 2130969513, 2130969514, 2130969515};
  public static final int[] attrSet115 = {16842752, 16842970, 2130969458, 2130969461, 2130969727};
  public static final int[] attrSet116 = {16842964, 2130968660, 2130968661};
  /**
   * Single entry, 16842948, which is the first entry of several larger arrays such as attrSet14
   * and attrSet42.
   */
  public static final int[] attrSet117 = {16842948};
  /**
   * Three ascending ids, the last array in the class. No named position constants refer to it, so
   * it is indexed by literals or read whole.
   */
  public static final int[] attrSet118 = {16842960, 16842994, 16842995};
}
