/*
 * Client-side shop window. It draws a sidebar of category icons, a scrollable list of entries
 * grouped by category, a header with search, sort toggle and balance, and an optional quantity
 * popup, and it turns clicks into action packets sent to the server. The display categories and
 * their filtered, sorted entry lists are rebuilt lazily into processedEntriesCache after
 * invalidateCache, and the total list height is cached beside them. The scroll offsets, anchor
 * heights and the scroll spy all read through that cache. Buy, sell and favorite clicks run
 * through executeWithScrollLock, so the row under the cursor stays put when the favorites or
 * recents lists change size.
 */
package priverel.shop;

import priverel.network.ShopNetwork;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

public class ShopScreen extends Screen {

  /**
   * Static, so favorites and recents survive closing and reopening the screen. FAVORITES holds
   * entry ids; membership is toggled from the star beside each row.
   */
  private static final Set<Integer> FAVORITES = new HashSet<>();
  /**
   * Newest first; registerTransaction removes any earlier entry with the same id before inserting
   * and trims the list to 20.
   */
  private static final LinkedList<ShopData.ShopEntry> RECENTS = new LinkedList<>();

  /**
   * Fixed window size. The item list viewport used throughout is WIN_H - 38 - 16 = 206 pixels
   * tall.
   */
  private static final int WIN_W = 375;
  private static final int WIN_H = 260;
  private static final int SIDE_W = 52;

  /**
   * A category's block in the list is CAT_HDR_H + count * ENTRY_H tall; for example, 3 entries
   * take 26 + 3 * 34 = 128 pixels.
   */
  private static final int ENTRY_H = 34;
  private static final int CAT_HDR_H = 26;
  private static final int CAT_BTN_H = 36;
  /**
   * Sidebar buttons are 36 tall but spaced 40 apart, leaving a 4 pixel gap; the sidebar scroll
   * maths uses this spacing.
   */
  private static final int CAT_SPACING = 40;
  private static final int ARROW_H = 12;


  /**
   * Sort modes cycle in declaration order through next(). NONE has no comparator, so
   * refreshDisplayCategories leaves the lists in source order.
   */
  private enum SortMode {
    NONE("", "", null),
    AZ("A-Z", "", Comparator.comparing(e -> e.getStack().m_41786_().getString(), String.CASE_INSENSITIVE_ORDER)),
    ZA("Z-A", "", Comparator.<ShopData.ShopEntry, String>comparing(e -> e.getStack().m_41786_().getString(), String.CASE_INSENSITIVE_ORDER).reversed()),
    /**
     * Price sorting uses the larger of the buy and sell prices, so an entry with only one nonzero
     * price still sorts by that price.
     */
    PRICE_ASC("$", "▲", Comparator.comparingDouble(e -> Math.max(e.buyPrice(), e.sellPrice()))),
    PRICE_DESC("$", "▼", Comparator.<ShopData.ShopEntry>comparingDouble(e -> Math.max(e.buyPrice(), e.sellPrice())).reversed());

    final String text, icon;
    final Comparator<ShopData.ShopEntry> comp;

    SortMode(String t, String i, Comparator<ShopData.ShopEntry> c) { text = t; icon = i; comp = c; }
    /**
     * Wraps around, so PRICE_DESC is followed by NONE.
     */
    SortMode next() { return values()[(this.ordinal() + 1) % values().length]; }
  }

  private SortMode currentSort = SortMode.NONE;
  /**
   * scrollOffset is the drawn position and targetScroll the goal set by wheel and clicks; each
   * frame eases the first toward the second.
   */
  private double scrollOffset = 0, targetScroll = 0;
  private double catScrollOffset = 0, catTargetScroll = 0;
  /**
   * The drag start values let a scrollbar drag be computed from the total mouse movement.
   * targetScrollDest is the goal of the auto-scroll started by a sidebar click.
   */
  private double dragStartMouseY = 0, dragStartScrollOffset = 0, targetScrollDest = 0;
  /**
   * -1 marks "not yet shown", so the first frame snaps to the real balance instead of counting up
   * from zero.
   */
  private double displayedBalance = -1.0;

  private long arrowHoldTime = 0;
  private long openTime = 0;
  private long clickAnimTime = 0;
  private int sidebarArrowHoldDir = 0;

  /**
   * Index 2 is the first shop category when favorites and recents occupy indices 0 and 1, which
   * happens whenever the search is empty.
   */
  private int activeCategory = 2;
  private int popupQuantity = 1, popupCatIdx = -1, popupItemIdx = -1;
  /**
   * -1 marks the cached list height as stale; updateCachedHeights recomputes it only then.
   */
  private int cachedTotalH = -1;

  /**
   * isUpdatingInput is set around setting the popup box text from code, so the box's responder
   * ignores those changes and does not clamp or parse them a second time.
   */
  private boolean isDraggingScrollbar = false, isAutoScrolling = false, showPopup = false, popupIsBuy = false, clickedIsBuy = false, needsCacheRefresh = true, isUpdatingInput = false;

  private ShopData.ShopEntry clickedEntry = null, popupEntry = null;
  private EditBox searchBox, popupInputBox;

  /**
   * The entries come from a supplier, so favorites and recents are read afresh at each refresh.
   * disableSort keeps recents in recency order.
   */
  private record UICategory(Component displayName, Item iconItem, Supplier<List<ShopData.ShopEntry>> entriesSupplier, boolean disableSort) {}
  private final List<UICategory> displayCategories = new ArrayList<>();
  /**
   * Keyed by the position in displayCategories; both are cleared and refilled together.
   */
  private final Map<Integer, List<ShopData.ShopEntry>> processedEntriesCache = new HashMap<>();

  public ShopScreen() { super(Component.m_237113_("PriveRel")); }

  @Override public boolean m_7043_() { return false; }

  /**
   * The bounds test is inclusive on both edges, so a box w wide accepts w + 1 pixel columns.
   */
  private static boolean in(double mx, double my, int x, int y, int w, int h) {
    return mx >= x && mx <= x + w && my >= y && my <= y + h;
  }

  @Override
  protected void m_7856_() {
    super.m_7856_();
    openTime = System.currentTimeMillis();
    // Centers the window on screen; lx is the left edge of the content area, just right of the
    // sidebar.
    int sx = (this.f_96543_ - WIN_W) / 2, sy = (this.f_96544_ - WIN_H) / 2, lx = sx + SIDE_W;

    searchBox = new EditBox(this.f_96547_, lx + 88, sy + 12, 110, 14, Component.m_237115_("gui.priverel.search"));
    searchBox.m_94199_(32);
    searchBox.m_94182_(false);
    searchBox.m_94202_(0xFFFFFF);
    searchBox.m_257771_(Component.m_237115_("gui.priverel.search"));
    // On every edit, rebuilds the lists and jumps to the first shop category. That is index 2 when
    // the query is empty and 0 when searching, because favorites and recents are left out during a
    // search. The jump is clamped to the maximum scroll, cachedTotalH minus 206.
    searchBox.m_94151_(s -> {
      invalidateCache();
      refreshDisplayCategories();
      updateCachedHeights();
      int targetCat = s.trim().isEmpty() ? 2 : 0;
      this.targetScroll = this.scrollOffset = Mth.m_14045_(getScrollOffsetForCategory(targetCat), 0, Math.max(0, cachedTotalH - (WIN_H - 38 - 16)));
    });
    this.m_142416_(searchBox);

    // Provisional position only; renderQuantityPopup moves and resizes the box every frame while
    // the popup is shown.
    popupInputBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - 20, this.f_96544_ / 2 - 6, 40, 16, Component.m_237119_());
    popupInputBox.m_94199_(5);
    popupInputBox.m_94182_(true);
    popupInputBox.m_94202_(0xFFFFFF);
    // Only digits are accepted, and with the length cap of 5 the value never exceeds 99999, so
    // parseInt cannot overflow.
    popupInputBox.m_94153_(s -> s.matches("\\d*"));
    // Clamps typed quantities to the allowed range and writes the clamped value back into the box
    // when it differs.
    popupInputBox.m_94151_(s -> {
      if (isUpdatingInput) return;
      try {
        int maxQty = getMaxPopupQuantity();
        int minQty = (maxQty > 0) ? 1 : 0;
        // Clearing the box sets the minimum quantity without rewriting the text, so the user can
        // delete everything and type a new number.
        if (s.isEmpty()) { popupQuantity = minQty; return; }
        int val = Integer.parseInt(s);
        // For example, selling with 3 batches held and typing 10 gives clamped 3, and the box is
        // rewritten to "3".
        int clamped = Mth.m_14045_(val, minQty, Math.max(minQty, maxQty));
        if (val != clamped) {
          isUpdatingInput = true;
          popupInputBox.m_94144_(String.valueOf(clamped));
          isUpdatingInput = false;
        }
        popupQuantity = clamped;
      } catch (Exception ignored) { popupQuantity = 1; }
    });
    // The box stays hidden until openPopup shows it.
    popupInputBox.m_94194_(false);
    this.m_142416_(popupInputBox);

    // First build of the category cache and height, then the list starts at the first shop
    // category.
    invalidateCache();
    refreshDisplayCategories();
    updateCachedHeights();
    this.targetScroll = this.scrollOffset = Mth.m_14045_(getScrollOffsetForCategory(2), 0, Math.max(0, cachedTotalH - (WIN_H - 38 - 16)));
  }

  // checkFree: room left for the item in the main inventory; otherwise how many the player holds
  private int getInvItemAmount(Player player, ItemStack sample, boolean checkFree) {
    // With checkFree, scans 36 slots and adds up room: a full stack's worth for each empty slot
    // and the remaining space in each matching stack. For example, with a maximum of 64, two empty
    // slots and one stack of 40 give 64 + 64 + 24 = 152. Otherwise it scans every inventory slot
    // and adds up the counts of matching stacks.
    int result = 0, max = sample.m_41741_(), slots = checkFree ? 36 : player.m_150109_().m_6643_();
    for (int i = 0; i < slots; i++) {
      ItemStack inv = player.m_150109_().m_8020_(i);
      if (inv.m_41619_()) { if (checkFree) result += max; }
      else if (ItemStack.m_150942_(inv, sample)) result += (checkFree ? max - inv.m_41613_() : inv.m_41613_());
    }
    return result;
  }

  /**
   * Items moved by one click. Plain gives one batch. Shift gives the largest whole number of
   * batches within a stack, for example batch 10 with stack 64 gives 6 * 10 = 60. Alt-buy takes
   * the fewest of affordable batches and batches that fit, for example balance 100 at price 30
   * gives 3, and room 152 with batch 4 gives 38, so 3 * 4 = 12 items. Alt-sell gives everything
   * held, rounded down to whole batches.
   */
  private int getCalculatedItemCount(ShopData.ShopEntry entry, boolean isBuy, boolean isShift, boolean isAlt) {
    LocalPlayer player = Minecraft.m_91087_().f_91074_;
    int batch = Math.max(1, entry.amount()), maxStack = entry.getStack().m_41741_();
    // Without a local player there is no inventory to measure, so one batch is used.
    if (player == null) return batch;
    if (isAlt) {
      if (isBuy) {
        if (!entry.canBuy() || entry.buyPrice() <= 0) return 0;
        int maxAfford = ShopData.CLIENT_BALANCE / entry.buyPrice();
        return maxAfford <= 0 ? 0 : Math.min(maxAfford, getInvItemAmount(player, entry.getStack(), true) / batch) * batch;
      }
      return !entry.canSell() ? 0 : (getInvItemAmount(player, entry.getStack(), false) / batch) * batch;
    }
    // When one batch already fills a stack, shift gives just that batch.
    return isShift ? (batch >= maxStack ? batch : Math.max(1, maxStack / batch) * batch) : batch;
  }

  private record EntryButtons(int buyX, int buyW, int sellX, int sellW, int starX) {}

  /**
   * With both buttons, there are two 44-wide buttons: sell is flush right and buy sits 4 pixels to
   * its left. A single button is 92 wide and flush right. The star goes 15 pixels left of the
   * leftmost button; for example, rightX 295 gives sellX 251, buyX 203 and starX 188.
   */
  private EntryButtons getButtonGeometry(boolean canB, boolean canS, int rightX) {
    int bW = (canB && canS) ? 44 : (canB ? 92 : 0), sW = (canB && canS) ? 44 : (canS ? 92 : 0);
    int sX = canS ? (rightX - sW) : 0, bX = canB ? (canS ? (sX - bW - 4) : (rightX - bW)) : 0;
    return new EntryButtons(bX, bW, sX, sW, (canB ? bX : sX) - 15);
  }

  /**
   * Quantities count batches. Buying is capped at 6400. Selling is capped at the whole batches
   * held, which can be 0.
   */
  private int getMaxPopupQuantity() {
    if (popupIsBuy || popupEntry == null) return 6400;
    LocalPlayer player = Minecraft.m_91087_().f_91074_;
    if (player == null) return 1;
    int batch = Math.max(1, popupEntry.amount());
    int hasAmount = getInvItemAmount(player, popupEntry.getStack(), false);
    return hasAmount / batch;
  }

  /**
   * When nothing can be sold the range is [0, 0], so the buttons leave the quantity at 0.
   */
  private void changePopupQuantity(int delta) {
    int maxQty = getMaxPopupQuantity();
    int minQty = (maxQty > 0) ? 1 : 0;
    this.popupQuantity = Mth.m_14045_(this.popupQuantity + delta, minQty, Math.max(minQty, maxQty));
    // Guarded so the responder does not clamp and rewrite the value again.
    isUpdatingInput = true;
    this.popupInputBox.m_94144_(String.valueOf(this.popupQuantity));
    isUpdatingInput = false;
  }

  /**
   * The category and item indices are kept so that confirming can lock the scroll around the same
   * row.
   */
  private void openPopup(ShopData.ShopEntry entry, boolean isBuy, int catIdx, int itemIdx) {
    this.popupEntry = entry;
    this.popupIsBuy = isBuy;
    this.popupCatIdx = catIdx;
    this.popupItemIdx = itemIdx;
    int maxQty = getMaxPopupQuantity();
    // Starts at 1, or at 0 when the maximum is 0 (nothing to sell).
    this.popupQuantity = Mth.m_14045_(1, (maxQty > 0 ? 1 : 0), Math.max(0, maxQty));
    this.showPopup = true;
    isUpdatingInput = true;
    popupInputBox.m_94144_(String.valueOf(this.popupQuantity));
    isUpdatingInput = false;
    popupInputBox.m_94194_(true);
    // Focus moves to the quantity box and leaves the search box, so typed digits do not change the
    // search and rebuild the list.
    popupInputBox.m_93692_(true);
    if (searchBox != null) searchBox.m_93692_(false);
  }

  private void closePopup() {
    this.showPopup = false;
    this.popupEntry = null;
    popupInputBox.m_94194_(false);
    popupInputBox.m_93692_(false);
  }

  private void confirmPopupAction() {
    if (showPopup && popupEntry != null) {
      final ShopData.ShopEntry entry = popupEntry;
      final boolean isBuy = popupIsBuy;
      // The packet carries items, not batches; for example, 5 batches of 16 send 80.
      final int totalItems = popupQuantity * Math.max(1, entry.amount());
      executeWithScrollLock(popupCatIdx, popupItemIdx, () -> {
        this.clickedEntry = entry;
        this.clickedIsBuy = isBuy;
        this.clickAnimTime = System.currentTimeMillis();
        // Recorded before executeWithScrollLock rebuilds the cache, so the height measured
        // afterward already includes the new recents row above the anchor.
        registerTransaction(entry);
        ShopNetwork.CHANNEL.sendToServer(new ShopNetwork.ActionPacket(entry.id(), isBuy, totalItems));
      });
      closePopup();
    }
  }

  /**
   * Marks both the category lists and the total height stale; the next read rebuilds them.
   */
  private void invalidateCache() { needsCacheRefresh = true; cachedTotalH = -1; }

  private void refreshDisplayCategories() {
    // Also rebuilds when the list is empty, so the first call always fills it.
    if (!needsCacheRefresh && !displayCategories.isEmpty()) return;
    displayCategories.clear();
    processedEntriesCache.clear();

    // The query is lowercased and trimmed once; names are lowercased before the substring test.
    String q = (searchBox != null) ? searchBox.m_94155_().toLowerCase().trim() : "";
    if (q.isEmpty()) {
      // Favorites gathers every category's entries whose id is in FAVORITES; distinct removes
      // repeats that are equal under equals.
      displayCategories.add(new UICategory(Component.m_237115_("gui.priverel.favorites"), Items.f_42686_, () -> ShopData.CLIENT_CATEGORIES.stream().flatMap(c -> c.entries().stream()).filter(e -> FAVORITES.contains(e.id())).distinct().toList(), false));
      displayCategories.add(new UICategory(Component.m_237115_("gui.priverel.recents"), Items.f_42524_, () -> new ArrayList<>(RECENTS), true));
    }

    for (ShopData.ShopCategory cat : ShopData.CLIENT_CATEGORIES) {
      // Falls back to a fixed item icon when the registry has no item for the category's icon id.
      Item iconItem = ForgeRegistries.ITEMS.containsKey(cat.icon()) ? ForgeRegistries.ITEMS.getValue(cat.icon()) : Items.f_42009_;
      displayCategories.add(new UICategory(Component.m_237113_(cat.name()), iconItem, cat::entries, false));
    }

    for (int i = 0; i < displayCategories.size(); i++) {
      UICategory cat = displayCategories.get(i);
      // Copied, so filtering and sorting never change the source lists or RECENTS.
      List<ShopData.ShopEntry> list = new ArrayList<>(cat.entriesSupplier().get());
      if (!q.isEmpty()) list.removeIf(e -> !e.getStack().m_41786_().getString().toLowerCase().contains(q));
      // Sorting is applied to every category except recents, and only when a comparator exists.
      if (currentSort != SortMode.NONE && !cat.disableSort() && currentSort.comp != null) list.sort(currentSort.comp);
      processedEntriesCache.put(i, list);
    }

    needsCacheRefresh = false;
  }

  /**
   * Any index with no cached list yields an empty list.
   */
  private List<ShopData.ShopEntry> getProcessedEntries(int catIndex) {
    refreshDisplayCategories();
    return processedEntriesCache.getOrDefault(catIndex, Collections.emptyList());
  }

  /**
   * Sums only non-empty categories, because empty ones are not drawn, and adds 2 pixels. For
   * example, categories with 0, 3 and 5 entries give 0 + 128 + 196 + 2 = 326, which allows a
   * maximum scroll of 326 - 206 = 120.
   */
  private void updateCachedHeights() {
    if (cachedTotalH != -1) return;
    refreshDisplayCategories();
    int total = 0;
    for (int i = 0; i < displayCategories.size(); i++) {
      int count = getProcessedEntries(i).size();
      if (count > 0) total += (CAT_HDR_H + count * ENTRY_H);
    }
    cachedTotalH = total + 2;
  }

  /**
   * Content y of a row's top. For example, for row 2 of a category that starts at 128, the anchor
   * is 128 + 26 + 2 * 34 = 222. itemIndex is capped at the list size, so a row index past the end
   * anchors just below the last row.
   */
  private int getAnchorHeight(int catIndex, int itemIndex) {
    refreshDisplayCategories();
    int baseOffset = getScrollOffsetForCategory(catIndex);
    if (catIndex < displayCategories.size()) {
      List<ShopData.ShopEntry> entries = getProcessedEntries(catIndex);
      if (!entries.isEmpty()) return baseOffset + CAT_HDR_H + (Math.min(itemIndex, entries.size()) * ENTRY_H);
    }
    // Empty or out-of-range categories anchor at the top of their block.
    return baseOffset;
  }

  // Runs an action that may reshape the lists and shifts the scroll so the anchored entry stays in place
  private void executeWithScrollLock(int catIndex, int itemIndex, Runnable action) {
    // Starts from targetScroll, the intended position, rather than a mid-ease scrollOffset.
    double currentTarget = targetScroll;
    // For example, favoriting the first favorite adds a header and a row above a shop category, so
    // the anchor moves down by 26 + 34 = 60 and the scroll grows by 60 as well.
    int heightBefore = getAnchorHeight(catIndex, itemIndex);
    action.run();
    // Invalidated after the action so the new heights reflect its changes.
    invalidateCache();
    updateCachedHeights();
    int heightAfter = getAnchorHeight(catIndex, itemIndex);
    // Both offsets are set so the shift happens at once with no visible easing; the result is
    // clamped to the valid scroll range.
    this.targetScroll = this.scrollOffset = Mth.m_14008_(currentTarget + (heightAfter - heightBefore), 0, Math.max(0, cachedTotalH - (WIN_H - 38 - 16)));
  }

  /**
   * For example, 6 categories give 6 * 40 - 224 = 16 pixels of sidebar scroll.
   */
  private int getMaxCatScroll() {
    return Math.max(0, (displayCategories.size() * CAT_SPACING) - (WIN_H - 36));
  }

  @Override
  public boolean m_6050_(double mouseX, double mouseY, double scroll) {
    // While the popup is open, scroll events are passed on unhandled.
    if (showPopup || displayCategories.isEmpty()) return false;
    int sx = (this.f_96543_ - WIN_W) / 2, sy = (this.f_96544_ - WIN_H) / 2;
    if (in(mouseX, mouseY, sx, sy, SIDE_W, WIN_H)) {
      // Over the sidebar, each scroll unit moves the icons 15 pixels.
      catTargetScroll = Mth.m_14008_(catTargetScroll - (scroll * 15), 0, getMaxCatScroll());
      return true;
    }
    // Wheel input cancels any running auto-scroll so the two do not fight over the target.
    this.isAutoScrolling = false;
    updateCachedHeights();
    // Each scroll unit moves the list 51 pixels (ENTRY_H + 17).
    targetScroll = Mth.m_14008_(targetScroll - (scroll * (ENTRY_H + 17)), 0, Math.max(0, cachedTotalH - (WIN_H - 38 - 16)));
    return true;
  }

  /**
   * Content y of a category's header: the summed heights of the non-empty categories before it.
   * Indices past the end stop at the list size.
   */
  private int getScrollOffsetForCategory(int categoryIndex) {
    int offset = 0;
    for (int i = 0; i < categoryIndex && i < displayCategories.size(); i++) {
      int count = getProcessedEntries(i).size();
      if (count > 0) offset += CAT_HDR_H + (count * ENTRY_H);
    }
    return offset;
  }

  /**
   * Highlights the last category whose top is at most 12 pixels below the scroll position. For
   * example, with tops at 0, 128 and 324 and a scroll of 120, category 1 qualifies because 120 >=
   * 116. It is skipped during auto-scroll so the clicked category stays highlighted until the
   * scroll arrives.
   */
  private void updateScrollSpy() {
    if (isAutoScrolling || displayCategories.isEmpty()) return;
    int currentY = 0, newActive = 0;
    for (int i = 0; i < displayCategories.size(); i++) {
      List<ShopData.ShopEntry> entries = getProcessedEntries(i);
      // Empty categories are never made active.
      if (entries.isEmpty()) continue;
      int catHeight = CAT_HDR_H + entries.size() * ENTRY_H;
      if (scrollOffset >= currentY - 12) { newActive = i; currentY += catHeight; } else break;
    }
    if (activeCategory != newActive) {
      activeCategory = newActive;
      ensureSidebarCategoryVisible(activeCategory);
    }
  }

  /**
   * Scrolls the sidebar the least amount needed to show the button; 224 is the sidebar's visible
   * height. For example, index 6 has targetY 240, and 240 + 36 > 224, so the scroll becomes 276 -
   * 224 + 3 = 55, clamped to the maximum.
   */
  private void ensureSidebarCategoryVisible(int catIdx) {
    int targetY = catIdx * CAT_SPACING, contentH = 224;
    int maxCatScroll = getMaxCatScroll();
    if (targetY < catTargetScroll) catTargetScroll = Mth.m_14045_(targetY, 0, maxCatScroll);
    else if (targetY + CAT_BTN_H > catTargetScroll + contentH) catTargetScroll = Mth.m_14045_((targetY + CAT_BTN_H) - contentH + 3, 0, maxCatScroll);
  }

  private void updateSidebarScrollButtons(int sx, int sy, int mouseX, int mouseY) {
    if (showPopup) return;
    int topArrowY = sy + 4, botArrowY = sy + WIN_H - ARROW_H - 4;
    boolean hoverTop = in(mouseX, mouseY, sx, topArrowY, SIDE_W, ARROW_H), hoverBot = in(mouseX, mouseY, sx, botArrowY, SIDE_W, ARROW_H);
    // A hold stops as soon as the cursor leaves its arrow, even if the button is still held.
    if (sidebarArrowHoldDir == -1 && !hoverTop) sidebarArrowHoldDir = 0;
    if (sidebarArrowHoldDir == 1 && !hoverBot) sidebarArrowHoldDir = 0;
    if (sidebarArrowHoldDir != 0) {
      double factor = Math.min(1.0, (System.currentTimeMillis() - arrowHoldTime) / 1000.0);
      // Speed ramps quadratically from 1.5 to 13.5 pixels per frame over the first second of
      // holding; at 500 ms it is 1.5 + 12 * 0.25 = 4.5.
      catTargetScroll = Mth.m_14008_(catTargetScroll + (sidebarArrowHoldDir * (1.5 + 12.0 * factor * factor)), 0, getMaxCatScroll());
    } else arrowHoldTime = 0;
  }

  @Override
  public void m_88315_(@NotNull GuiGraphics g, int mouseX, int mouseY, float delta) {
    // Opening animation: the scale eases from 0.90 to 1.0 over 150 ms with a cubic ease-out. At 75
    // ms, progress 0.5 gives 1 - 0.125 = 0.875, so the scale is 0.9875.
    float animProgress = Math.min(1.0f, (System.currentTimeMillis() - openTime) / 150.0f);
    float scale = 0.90f + 0.10f * (1.0f - (float) Math.pow(1.0f - animProgress, 3));

    PoseStack pose = g.m_280168_();
    // Pushed here and popped at the end of render, so the scale also applies to the widgets drawn
    // by super.
    pose.m_85836_();
    if (animProgress < 1.0f) {
      // Translating by half the screen times (1 - scale) keeps the screen's center fixed while
      // scaling.
      pose.m_85837_(this.f_96543_ / 2.0 * (1.0f - scale), this.f_96544_ / 2.0 * (1.0f - scale), 0);
      pose.m_85841_(scale, scale, 1.0f);
    }
    m_280273_(g);

    updateCachedHeights();
    if (displayedBalance == -1.0) displayedBalance = ShopData.CLIENT_BALANCE;
    // The displayed balance moves toward the real balance by at most 20% of the gap per frame.
    displayedBalance += (ShopData.CLIENT_BALANCE - displayedBalance) * Math.min(0.2, delta * 0.5);

    int listH = (WIN_H - 38 - 16), maxScroll = Math.max(0, cachedTotalH - listH);
    if (isDraggingScrollbar) {
      // The thumb size matches renderScrollbar, and track is the thumb's free travel. Mouse
      // movement over the track maps linearly to scroll; for example, a total of 412 gives a thumb
      // of 103 and a track of 103, so dragging 51.5 pixels scrolls half of the 206 maximum.
      double track = listH - Math.max(16, (int)((float)listH / cachedTotalH * listH));
      if (track > 0) this.targetScroll = this.scrollOffset = Mth.m_14008_(dragStartScrollOffset + ((mouseY - dragStartMouseY) / track) * maxScroll, 0, maxScroll);
    } else if (isAutoScrolling) {
      // Auto-scroll eases toward targetScrollDest and keeps targetScroll in step, so wheel input
      // later resumes from the current spot.
      this.scrollOffset = Mth.m_14139_(delta * 0.3F, scrollOffset, targetScrollDest);
      this.targetScroll = scrollOffset;
      // Snaps the last half pixel and ends the auto-scroll.
      if (Math.abs(scrollOffset - targetScrollDest) < 0.5) { this.scrollOffset = targetScrollDest; this.isAutoScrolling = false; }
    } else this.scrollOffset = Mth.m_14139_(delta * 0.4F, scrollOffset, targetScroll);
    // Runs after the scroll update so the highlight matches this frame's position.
    updateScrollSpy();
    this.catScrollOffset = Mth.m_14139_(delta * 0.4F, catScrollOffset, catTargetScroll);

    int sx = (this.f_96543_ - WIN_W) / 2, sy = (this.f_96544_ - WIN_H) / 2, lx = sx + SIDE_W;

    drawOutline(g, sx - 1, sy - 1, WIN_W + 2, WIN_H + 2, 0x20FFFFFF);
    fillRounded(g, sx, sy, WIN_W, WIN_H, 0xDC121316);
    fillRounded(g, sx, sy, SIDE_W, WIN_H, 0xE80B0C0E);
    // One-pixel divider between the sidebar and the content area.
    g.m_280509_(lx, sy, lx + 1, sy + WIN_H, 0x20FFFFFF);

    renderHeader(g, sx, sy, lx, mouseX, mouseY);
    // Tooltips are collected during drawing and drawn last so they appear above everything else.
    List<FormattedCharSequence> pendingTooltip = renderSidebar(g, sx, sy, lx, mouseX, mouseY);
    ItemStack pendingItemTooltip = renderItemList(g, sx, sy, lx, mouseX, mouseY);
    renderScrollbar(g, sx, sy, mouseX, mouseY);

    Component hints = Component.m_237115_("gui.priverel.hints");
    // The hints are centered over the list area, which is WIN_W − SIDE_W wide.
    g.m_280614_(this.f_96547_, hints, lx + (WIN_W - SIDE_W - this.f_96547_.m_92852_(hints)) / 2, sy + WIN_H - 12, 0xAAAAAA, false);

    if (showPopup) renderQuantityPopup(g, mouseX, mouseY);
    // An item tooltip takes priority over a sidebar tooltip; neither shows while the popup is
    // open.
    if (pendingItemTooltip != null && !showPopup) renderSmartTooltip(g, pendingItemTooltip, mouseX, mouseY);
    else if (pendingTooltip != null && !showPopup) renderSmartTooltip(g, pendingTooltip, mouseX, mouseY);

    super.m_88315_(g, mouseX, mouseY, delta);
    pose.m_85849_();
  }

  private void renderHeader(GuiGraphics g, int sx, int sy, int lx, int mouseX, int mouseY) {
    g.m_280614_(this.f_96547_, this.f_96539_, lx + 12, sy + 12, 0xFFFFFF, false);
    fillRounded(g, lx + 83, sy + 7, 120, 20, 0x1AFFFFFF);
    drawOutline(g, lx + 83, sy + 7, 120, 20, searchBox.m_93696_() ? 0x405865F2 : 0x10FFFFFF);
    boolean sortHover = in(mouseX, mouseY, lx + 207, sy + 7, 38, 20);
    fillRounded(g, lx + 207, sy + 7, 38, 20, currentSort == SortMode.NONE ? 0x12FFFFFF : (sortHover ? 0x30FFFFFF : 0x20FFFFFF));
    drawOutline(g, lx + 207, sy + 7, 38, 20, sortHover ? 0x40FFFFFF : 0x10FFFFFF);
    // NONE shows "↑↓"; other modes show their text and icon, trimmed, for example "A-Z" or "$ ▲".
    String sortDisplay = (currentSort == SortMode.NONE) ? "↑↓" : (currentSort.text + " " + currentSort.icon).trim();
    g.m_280056_(this.f_96547_, sortDisplay, lx + 207 + (38 - this.f_96547_.m_92895_(sortDisplay)) / 2, sy + 13, currentSort == SortMode.NONE ? 0xFF888888 : 0xFFFFFFFF, false);
    String balanceText = Math.round(displayedBalance) + "$";
    g.m_280056_(this.f_96547_, balanceText, sx + WIN_W - this.f_96547_.m_92895_(balanceText) - 12, sy + 12, 0xFFD166, false);
    g.m_280509_(lx + 10, sy + 32, sx + WIN_W - 10, sy + 33, 0x12FFFFFF);
  }

  private List<FormattedCharSequence> renderSidebar(GuiGraphics g, int sx, int sy, int lx, int mouseX, int mouseY) {
    int topArrowY = sy + 4, botArrowY = sy + WIN_H - ARROW_H - 4;
    boolean hoverTop = in(mouseX, mouseY, sx, topArrowY, SIDE_W, ARROW_H), hoverBot = in(mouseX, mouseY, sx, botArrowY, SIDE_W, ARROW_H);
    fillRounded(g, sx + 4, topArrowY, SIDE_W - 8, ARROW_H, hoverTop ? 0x30FFFFFF : 0x10FFFFFF);
    fillRounded(g, sx + 4, botArrowY, SIDE_W - 8, ARROW_H, hoverBot ? 0x30FFFFFF : 0x10FFFFFF);
    g.m_280056_(this.f_96547_, "▲", sx + (SIDE_W - this.f_96547_.m_92895_("▲")) / 2, topArrowY + 2, hoverTop ? 0xFFFFFFFF : 0x66FFFFFF, false);
    g.m_280056_(this.f_96547_, "▼", sx + (SIDE_W - this.f_96547_.m_92895_("▼")) / 2, botArrowY + 2, hoverBot ? 0xFFFFFFFF : 0x66FFFFFF, false);

    int contentY = sy + 12 + 6, contentH = 224;
    // The arrow-hold scroll is advanced here once per frame.
    updateSidebarScrollButtons(sx, sy, mouseX, mouseY);
    List<FormattedCharSequence> tooltip = null;
    // Clips drawing to the sidebar's scrollable area between the two arrows.
    g.m_280588_(sx, contentY, lx, contentY + contentH);

    int curCatY = contentY - (int) catScrollOffset;
    for (int i = 0; i < displayCategories.size(); i++) {
      // Hover also requires the cursor to be inside the visible area, so clipped parts of a button
      // do not react.
      boolean hover = in(mouseX, mouseY, sx, curCatY, SIDE_W, CAT_BTN_H) && in(mouseX, mouseY, sx, contentY, SIDE_W, contentH);
      // Only buttons that overlap the visible area are drawn, but curCatY advances for all of
      // them.
      if (curCatY + CAT_BTN_H > contentY && curCatY < contentY + contentH) {
        if (activeCategory == i || hover) fillRounded(g, sx + 6, curCatY, SIDE_W - 12, CAT_BTN_H, hover ? 0x25FFFFFF : 0x1AFFFFFF);
        // The accent bar marks the active category only while the search box is empty.
        if (activeCategory == i && searchBox.m_94155_().isEmpty()) fillRounded(g, sx + 3, curCatY + 5, 2, CAT_BTN_H - 10, 0xFF5865F2);
        g.m_280480_(new ItemStack(displayCategories.get(i).iconItem()), sx + 18, curCatY + 10);
        if (hover && !showPopup) tooltip = List.of(displayCategories.get(i).displayName().m_7532_());
      }
      curCatY += CAT_SPACING;
    }
    g.m_280618_();
    return tooltip;
  }

  private ItemStack renderItemList(GuiGraphics g, int sx, int sy, int lx, int mouseX, int mouseY) {
    if (displayCategories.isEmpty()) return null;
    // The list starts 38 pixels below the window top, under the header divider, and is 206 pixels
    // tall.
    int ly = sy + 32 + 6, lh = (WIN_H - 38 - 16), currentY = ly - (int) scrollOffset;
    ItemStack tooltip = null;
    g.m_280588_(lx, ly, sx + WIN_W - 12, ly + lh);
    for (int i = 0; i < displayCategories.size(); i++) {
      List<ShopData.ShopEntry> entries = getProcessedEntries(i);
      if (entries.isEmpty()) continue;
      // Headers outside the viewport are skipped, but currentY still advances so later rows keep
      // their positions.
      if (currentY + CAT_HDR_H > ly && currentY < ly + lh) {
        g.m_280056_(this.f_96547_, displayCategories.get(i).displayName().getString(), lx + 12, currentY + 8, 0xFF888888, false);
        g.m_280509_(lx + 10, currentY + 21, sx + WIN_W - 14, currentY + 22, 0x15FFFFFF);
      }
      currentY += CAT_HDR_H;
      for (ShopData.ShopEntry entry : entries) {
        if (currentY + ENTRY_H > ly && currentY < ly + lh) {
          ItemStack tt = renderMinimalEntry(g, entry, lx + 10, currentY, mouseX, mouseY, ly, lh);
          // If several rows report a tooltip, the last one wins.
          if (tt != null) tooltip = tt;
        }
        currentY += ENTRY_H;
      }
    }
    g.m_280618_();
    return tooltip;
  }

  private void renderScrollbar(GuiGraphics g, int sx, int sy, int mouseX, int mouseY) {
    int listH = (WIN_H - 38 - 16);
    // No scrollbar is drawn when everything fits.
    if (cachedTotalH <= listH) return;
    int listY = sy + 32 + 6, maxScroll = (cachedTotalH - listH), scrollbarX = sx + WIN_W - 8;
    // Thumb height is proportional to the visible share of the content, with a minimum of 16
    // pixels.
    int thumbH = Math.max(16, (int)((float)listH / cachedTotalH * listH));
    int thumbY = listY + (int)((scrollOffset / maxScroll) * (listH - thumbH));
    boolean hover = in(mouseX, mouseY, scrollbarX - 2, listY, 8, listH);
    fillRounded(g, scrollbarX, listY, 4, listH, 0x10FFFFFF);
    fillRounded(g, scrollbarX, thumbY, 4, thumbH, isDraggingScrollbar ? 0xA0FFFFFF : (hover ? 0x70FFFFFF : 0x35FFFFFF));
  }

  private void renderQuantityPopup(GuiGraphics g, int mouseX, int mouseY) {
    // Dims the whole screen behind the popup.
    g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x90000000);
    int popW = 200, popH = 120, popX = (this.f_96543_ - popW) / 2, popY = (this.f_96544_ - popH) / 2;
    int arrowY = popY + 48;

    fillRounded(g, popX, popY, popW, popH, 0xF0181A1F);
    drawOutline(g, popX, popY, popW, popH, 0x40FFFFFF);

    if (popupEntry != null) {
      ItemStack stack = popupEntry.getStack();
      g.m_280480_(stack, popX + 12, popY + 12);
      g.m_280614_(this.f_96547_, Component.m_237110_(popupIsBuy ? "gui.priverel.popup.title_buy" : "gui.priverel.popup.title_sell", stack.m_41786_()), popX + 34, popY + 16, 0xFFFFFFFF, false);

      renderRoundedBtn(g, popX + 40, arrowY, 20, 18, "-", 0xFFFFFFFF, mouseX, mouseY);

      // Places the shared input box between the minus and plus buttons.
      popupInputBox.m_252865_(popX + 66);
      popupInputBox.m_253211_(arrowY);
      popupInputBox.m_93674_(68);

      renderRoundedBtn(g, popX + 140, arrowY, 20, 18, "+", 0xFFFFFFFF, mouseX, mouseY);
      boolean hoverConf = in(mouseX, mouseY, popX + 12, popY + 86, 176, 22);
      int confirmBg = popupIsBuy ? (hoverConf ? 0xFF27AE60 : 0xFF2ECC71) : (hoverConf ? 0xFFC0392B : 0xFFE74C3C);
      fillRounded(g, popX + 12, popY + 86, 176, 22, confirmBg);
      double price = popupIsBuy ? popupEntry.buyPrice() : popupEntry.sellPrice();
      // Total = per-batch price times the number of batches, rounded; for example, a sell price of
      // 12 with 5 batches shows 60.
      String txt = Component.m_237110_(popupIsBuy ? "gui.priverel.popup.confirm_buy" : "gui.priverel.popup.confirm_sell", Math.round(price * popupQuantity)).getString();
      g.m_280056_(this.f_96547_, txt, popX + 12 + (176 - this.f_96547_.m_92895_(txt)) / 2, popY + 93, 0xFFFFFFFF, false);
    }
  }

  private ItemStack renderMinimalEntry(GuiGraphics g, ShopData.ShopEntry entry, int x, int y, int mouseX, int mouseY, int listY, int listH) {
    // Rows are 299 pixels wide: the content area minus 24.
    int w = WIN_W - SIDE_W - 24;
    boolean hover = in(mouseX, mouseY, x, y, w, ENTRY_H) && in(mouseX, mouseY, x, listY, w, listH);
    fillRounded(g, x, y + 2, w, ENTRY_H - 4, hover ? 0x20FFFFFF : 0x08FFFFFF);

    boolean isShift = Screen.m_96638_(), isAlt = Screen.m_96639_();
    int btnH = 20, btnY = y + 7;
    EntryButtons btns = getButtonGeometry(entry.canBuy(), entry.canSell(), x + w - 4);
    // Shown prices scale with whole batches; for example, shift with batch 4 and stack 64 gives 64
    // items, which is 16 batches, so 16 * 10 = 160 at price 10.
    int buyCount = getCalculatedItemCount(entry, true, isShift, isAlt), buyPrice = (buyCount / Math.max(1, entry.amount())) * entry.buyPrice();
    int sellCount = getCalculatedItemCount(entry, false, isShift, isAlt), sellPrice = (sellCount / Math.max(1, entry.amount())) * entry.sellPrice();
    // Without modifiers the icon shows one batch. With shift or alt it shows the sell count when
    // the cursor is over the sell button, and the buy count otherwise.
    int count = (!isShift && !isAlt) ? entry.amount() : ((btns.sellW > 0 && in(mouseX, mouseY, btns.sellX, btnY, btns.sellW, btnH)) ? sellCount : buyCount);

    ItemStack renderStack = entry.getStack().m_41777_();
    // At least 1, so a zero count still renders the item icon.
    renderStack.m_41764_(Math.max(1, count));
    g.m_280480_(renderStack, x + 6, y + 9);
    g.m_280370_(this.f_96547_, renderStack, x + 6, y + 9);

    String name = entry.getStack().m_41786_().getString();
    // Names wider than 90 pixels are cut to 85 pixels and followed by "...".
    g.m_280056_(this.f_96547_, (this.f_96547_.m_92895_(name) > 90 ? this.f_96547_.m_92834_(name, 85) + "..." : name), x + 28, y + 13, 0xEEEEEE, false);

    // A clicked button is drawn 1 pixel lower for 100 ms as press feedback.
    boolean isPressedBuy = clickedEntry == entry && clickedIsBuy && System.currentTimeMillis() - clickAnimTime < 100;
    boolean isPressedSell = clickedEntry == entry && !clickedIsBuy && System.currentTimeMillis() - clickAnimTime < 100;

    if (btns.buyW > 0) renderRoundedBtn(g, btns.buyX, btnY + (isPressedBuy ? 1 : 0), btns.buyW, btnH, buyPrice + "$", 0xFF2ECC71, mouseX, mouseY);
    if (btns.sellW > 0) renderRoundedBtn(g, btns.sellX, btnY + (isPressedSell ? 1 : 0), btns.sellW, btnH, sellPrice + "$", 0xFFE74C3C, mouseX, mouseY);

    boolean isFav = FAVORITES.contains(entry.id());
    g.m_280056_(this.f_96547_, isFav ? "★" : "☆", btns.starX, btnY + 5, isFav ? 0xFFFFD700 : (in(mouseX, mouseY, btns.starX, btnY + 4, 11, 12) ? 0xFFFFFFFF : 0xFF666666), false);
    // The item tooltip is offered only when the cursor is over the icon area, the row's first 24
    // pixels.
    return (hover && mouseX <= x + 24 && !showPopup) ? renderStack : null;
  }

  /**
   * Leaves the four corner pixels unfilled to suggest rounded corners.
   */
  private void fillRounded(GuiGraphics g, int x, int y, int w, int h, int color) {
    g.m_280509_(x + 1, y, x + w - 1, y + h, color);
    g.m_280509_(x, y + 1, x + 1, y + h - 1, color);
    g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
  }

  private void drawOutline(GuiGraphics g, int x, int y, int w, int h, int color) {
    g.m_280509_(x, y, x + w, y + 1, color);
    g.m_280509_(x, y + h - 1, x + w, y + h, color);
    g.m_280509_(x, y, x + 1, y + h, color);
    g.m_280509_(x + w - 1, y, x + w, y + h, color);
  }

  private void renderRoundedBtn(GuiGraphics g, int x, int y, int w, int h, String txt, int color, int mx, int my) {
    // When not hovered, the color's alpha is masked to at most 0xB3, dimming the button.
    fillRounded(g, x, y, w, h, in(mx, my, x, y, w, h) ? color : (color & 0xB3FFFFFF));
    g.m_280056_(this.f_96547_, txt, x + (w - this.f_96547_.m_92895_(txt)) / 2, y + (h - 8) / 2 + 1, 0xFFFFFFFF, false);
  }

  @SuppressWarnings("unchecked")
  private void renderSmartTooltip(GuiGraphics g, Object content, int mx, int my) {
    // Accepts either a list of text lines or an item stack, and draws the matching tooltip.
    if (content instanceof List<?> lines) {
      g.m_280245_(this.f_96547_, (List<FormattedCharSequence>) lines, mx, my);
    } else if (content instanceof ItemStack stack) {
      g.m_280153_(this.f_96547_, stack, mx, my);
    }
  }

  private void registerTransaction(ShopData.ShopEntry entry) {
    if (entry == null) return;
    RECENTS.removeIf(e -> e.id() == entry.id());
    RECENTS.addFirst(entry);
    while (RECENTS.size() > 20) RECENTS.removeLast();
  }

  @Override
  public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
    // While the popup is open, one key closes it and two others confirm it; all other keys get the
    // default handling.
    if (showPopup) {
      if (keyCode == 256) { closePopup(); return true; }
      if (keyCode == 257 || keyCode == 335) { confirmPopupAction(); return true; }
    }
    return super.m_7933_(keyCode, scanCode, modifiers);
  }

  @Override
  public boolean m_6348_(double mouseX, double mouseY, int button) {
    // Releasing the left button ends a scrollbar drag and any sidebar arrow hold.
    if (button == 0) {
      isDraggingScrollbar = false;
      sidebarArrowHoldDir = 0;
    }
    return super.m_6348_(mouseX, mouseY, button);
  }

  @Override
  public boolean m_6375_(double mx, double my, int button) {
    // Only the left button is handled here. The popup swallows every left click, then the order is
    // scrollbar, sort button, search unfocus, sidebar and list.
    if (button != 0) return super.m_6375_(mx, my, button);
    if (showPopup) return handlePopupClick(mx, my);

    int sx = (this.f_96543_ - WIN_W) / 2, sy = (this.f_96544_ - WIN_H) / 2, lx = sx + SIDE_W, ly = sy + 32 + 6, lh = (WIN_H - 38 - 16);

    // The hit strip is 12 pixels wide at the window's right edge and only exists when the list can
    // scroll.
    if (cachedTotalH > lh && in(mx, my, sx + WIN_W - 14, ly, 12, lh)) {
      // The drag is measured from targetScroll and the mouse y at press; render applies it each
      // frame.
      isDraggingScrollbar = true; dragStartMouseY = my; dragStartScrollOffset = this.targetScroll;
      return true;
    }

    if (in(mx, my, lx + 207, sy + 7, 38, 20)) {
      // Changing the sort rebuilds the lists and jumps straight to the first shop category.
      currentSort = currentSort.next();
      invalidateCache();
      refreshDisplayCategories();
      updateCachedHeights();
      int targetCat = searchBox.m_94155_().trim().isEmpty() ? 2 : 0;
      this.targetScroll = this.scrollOffset = Mth.m_14045_(getScrollOffsetForCategory(targetCat), 0, Math.max(0, cachedTotalH - lh));
      return true;
    }

    // A click outside the search field removes its focus, so typing stops editing the query.
    if (searchBox != null && searchBox.m_93696_() && !in(mx, my, lx + 83, sy + 7, 120, 20)) searchBox.m_93692_(false);
    return handleSidebarClick(sx, sy, lx, mx, my) || handleItemListClick(lx, ly, lh, mx, my) || super.m_6375_(mx, my, button);
  }

  private boolean handlePopupClick(double mx, double my) {
    int popW = 200, popH = 120, popX = (this.f_96543_ - popW) / 2, popY = (this.f_96544_ - popH) / 2, arrowY = popY + 48;
    if (in(mx, my, popX + 40, arrowY, 20, 18)) changePopupQuantity(-1);
    else if (in(mx, my, popX + 140, arrowY, 20, 18)) changePopupQuantity(1);
    else if (in(mx, my, popX + 12, popY + 86, 176, 22)) confirmPopupAction();
    else if (in(mx, my, popX + 66, arrowY, 68, 18)) { popupInputBox.m_6375_(mx, my, 0); popupInputBox.m_93692_(true); }
    else if (!in(mx, my, popX, popY, popW, popH)) closePopup();
    // Always returns true, so clicks never reach the list behind the popup; a click outside the
    // popup closes it.
    return true;
  }

  private boolean handleSidebarClick(int sx, int sy, int lx, double mx, double my) {
    int topArrowY = sy + 4, botArrowY = sy + WIN_H - ARROW_H - 4;
    // Starts a hold; updateSidebarScrollButtons applies the accelerating scroll each frame until
    // release.
    if (in(mx, my, sx, topArrowY, SIDE_W, ARROW_H)) { sidebarArrowHoldDir = -1; arrowHoldTime = System.currentTimeMillis(); return true; }
    if (in(mx, my, sx, botArrowY, SIDE_W, ARROW_H)) { sidebarArrowHoldDir = 1; arrowHoldTime = System.currentTimeMillis(); return true; }

    int contentY = sy + 12 + 6, contentH = 224;
    // A click outside the icon area returns false so the list handler gets to try it.
    if (!in(mx, my, sx, contentY, lx - sx, contentH)) return false;

    int curCatY = contentY - (int) catScrollOffset;
    for (int i = 0; i < displayCategories.size(); i++) {
      if (in(mx, my, sx, curCatY, SIDE_W, CAT_BTN_H)) {
        activeCategory = i;
        updateCachedHeights();
        // A clicked category starts an auto-scroll to its header, clamped to the valid range;
        // render performs it.
        targetScrollDest = Mth.m_14045_(getScrollOffsetForCategory(i), 0, Math.max(0, cachedTotalH - (WIN_H - 38 - 16)));
        this.isAutoScrolling = true;
        ensureSidebarCategoryVisible(i);
        return true;
      }
      curCatY += CAT_SPACING;
    }
    return false;
  }

  /**
   * Repeats renderItemList's layout walk so hit tests line up with the drawn rows. Buttons are
   * checked before the star; a click elsewhere in a row hits nothing and the walk continues.
   */
  private boolean handleItemListClick(int lx, int ly, int lh, double mx, double my) {
    if (displayCategories.isEmpty() || !in(mx, my, lx, ly, WIN_W - SIDE_W, lh)) return false;
    int currentY = ly - (int) scrollOffset, w = WIN_W - SIDE_W - 24;
    for (int catIdx = 0; catIdx < displayCategories.size(); catIdx++) {
      List<ShopData.ShopEntry> entries = getProcessedEntries(catIdx);
      if (entries.isEmpty()) continue;
      currentY += CAT_HDR_H;
      for (int entryIdx = 0; entryIdx < entries.size(); entryIdx++) {
        ShopData.ShopEntry entry = entries.get(entryIdx);
        // The row must also overlap the viewport, so clipped rows ignore clicks.
        if (currentY + ENTRY_H > ly && currentY < ly + lh && in(mx, my, lx, currentY, w, ENTRY_H)) {
          int btnH = 20, btnY = currentY + 7;
          EntryButtons btns = getButtonGeometry(entry.canBuy(), entry.canSell(), lx + 10 + w - 4);
          boolean isCtrl = Screen.m_96637_(), isShift = Screen.m_96638_(), isAlt = Screen.m_96639_();
          if (btns.buyW > 0 && in(mx, my, btns.buyX, btnY, btns.buyW, btnH)) { handleBtnClick(entry, true, isCtrl, getCalculatedItemCount(entry, true, isShift, isAlt), catIdx, entryIdx); return true; }
          if (btns.sellW > 0 && in(mx, my, btns.sellX, btnY, btns.sellW, btnH)) { handleBtnClick(entry, false, isCtrl, getCalculatedItemCount(entry, false, isShift, isAlt), catIdx, entryIdx); return true; }
          if (in(mx, my, btns.starX, btnY + 4, 11, 12)) {
            // remove returns false when the id was absent, in which case it is added, so each
            // click toggles.
            executeWithScrollLock(catIdx, entryIdx, () -> { if (!FAVORITES.remove(entry.id())) FAVORITES.add(entry.id()); });
            return true;
          }
        }
        currentY += ENTRY_H;
      }
    }
    return false;
  }

  /**
   * Ctrl opens the quantity popup. Otherwise a nonzero count is sent at once; for example, alt-buy
   * with too little balance yields 0 and nothing happens.
   */
  private void handleBtnClick(ShopData.ShopEntry entry, boolean isBuy, boolean isCtrl, int itemCount, int catIdx, int itemIdx) {
    if (isCtrl) openPopup(entry, isBuy, catIdx, itemIdx);
    else if (itemCount > 0) executeWithScrollLock(catIdx, itemIdx, () -> {
      this.clickedEntry = entry; this.clickedIsBuy = isBuy; this.clickAnimTime = System.currentTimeMillis();
      registerTransaction(entry);
      ShopNetwork.CHANNEL.sendToServer(new ShopNetwork.ActionPacket(entry.id(), isBuy, itemCount));
    });
  }
}
