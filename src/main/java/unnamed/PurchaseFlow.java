/*
 * Runs a paid-item purchase dialog as a per-frame state machine over static state, drawn on
 * MainCanvas and driven by UiHelper panel flags. A caller starts it with begin(index), then calls
 * isActive() once per frame; while the flow is active, that runs update(), which draws the current
 * panel and advances state. Confirming either spends stored GameStore credits or sends an SMS
 * through a GameStore instance for the shortfall, then waits for the send result. A successful
 * purchase applies the item's reward to MainCanvas fields, deducts credits and saves the game and
 * the per-item purchase counts. The counts are loaded from and saved to the "buylike" record
 * store.
 */
package unnamed;

import app.GameStore;
import app.GameUtils;
import app.ScreenEffects;
import app.UiHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * All members are static, so there is one purchase dialog per application. The instance exists
 * only so that its constructor can load the saved purchase counts.
 */
public class PurchaseFlow{

    /**
     * True from begin() until update() finishes the flow; isActive() runs update() only while this
     * is set.
     */
    static boolean active = false;
    // 0/1: confirmation, 2: sending, 3: paid, 4: payment failed, 5: cancelled
    static int state = 0;
    /**
     * Index of the item being bought, used in messages, prices and owned alike, so it must stay
     * within 0 to 19, the length of each of those arrays.
     */
    static int selected = 0;
    /**
     * Used only for sendSms; the send status is then polled through the static
     * GameStore.isSending() and GameStore.getSendResult().
     */
    private static GameStore smsSender = new GameStore();

    /**
     * Prompt text shown for each item index; update() appends a fixed suffix to it before drawing.
     */
    static String[] messages = {
                "Mua s\u1ee9c s\u1ed1ng \u0111\u1ec3 n\u00e2ng c\u1ea5p gi\u1edbi h\u1ea1n tr\u00ean m\u1edf r\u1ed9ng. M\u1edf r\u1ed9ng 5-15. Ha\u0303y tr\u00ecnh b\u00e0y. C\u1ea7n thanh to\u00e1n c\u00e1c chi ph\u00ed la\u0300 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, \u0111\u00f4\u0300ng y\u0301 tr\u1ea3 ti\u1ec1n?",
                "Mua s\u1ee9c m\u1ea1nh t\u1ea5n c\u00f4ng \u0111\u1ec3 n\u00e2ng c\u1ea5p gi\u1edbi h\u1ea1n tr\u00ean c\u1ee7a m\u1edf r\u1ed9ng. M\u1edf r\u1ed9ng 5-15. Ha\u0303y tr\u00ecnh b\u00e0y . C\u1ea7n thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua c\u00e1c l\u1ef1c l\u01b0\u1ee3ng ph\u00f2ng thu\u0309 \u0111\u1ec3 n\u00e2ng c\u1ea5p gi\u1edbi h\u1ea1n tr\u00ean c\u1ee7a m\u1edf r\u1ed9ng. M\u1edf r\u1ed9ng 5-15. \u0110\u00ea\u0309 tr\u00ecnh b\u00e0y . C\u1ea7n thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua t\u1ef7 l\u1ec7 crit \u0111\u1ec3 n\u00e2ng c\u1ea5p gi\u1edbi h\u1ea1n tr\u00ean c\u1ee7a m\u1edf r\u1ed9ng. M\u1edf r\u1ed9ng 5-15. Ha\u0303y tr\u00ecnh b\u00e0y. C\u1ea7n thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua s\u1ee9c s\u1ed1ng n\u00e2ng c\u1ea5p , n\u00e2ng n\u00e2ng c\u1ea5p kh\u00f4ng gi\u1edbi h\u1ea1n. Ha\u0303y Tr\u00ecnh b\u00e0y. C\u1ea7n thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua n\u00e2ng n\u00e2ng c\u1ea5p t\u1ed1i \u0111a s\u1ee9c m\u1ea1nh t\u1ea5n c\u00f4ng, n\u00e2ng m\u1ee9c t\u0103ng kh\u00f4ng gi\u1edbi h\u1ea1n. Ha\u0303y Tr\u00ecnh b\u00e0y. C\u1ea7n thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua n\u00e2ng l\u1ef1c l\u01b0\u1ee3ng ph\u00f2ng thu\u0309 \u0111\u1ec3 n\u00e2ng c\u1ea5p  l\u00ean level , n\u00e2ng c\u1ea5p kh\u00f4ng gi\u1edbi h\u1ea1n. Ha\u0303y Tr\u00ecnh b\u00e0y. C\u1ea7n thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua t\u1ef7 l\u1ec7 crit \u0111\u1ec3 n\u00e2ng c\u1ea5p, n\u00e2ng c\u1ea5p kh\u00f4ng gi\u1edbi h\u1ea1n. Ha\u0303y Tr\u00ecnh b\u00e0y. C\u1ea7n thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "B\u1ea1n ch\u1ec9 ph\u1ea3i tr\u1ea3 0 nh\u00e2n d\u00e2n t\u1ec7 se\u0303 ngay l\u1eadp t\u1ee9c k\u00edch ho\u1ea1t t\u1ea5t c\u1ea3 c\u00e1c ch\u1ebf \u0111\u1ed9, x\u00e1c nh\u1eadn t\u1ea5t c\u1ea3 c\u00e1c ch\u1ebf \u0111\u1ed9 se\u0303 \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t v\u0129nh vi\u1ec5n. V\u0129nh vi\u1ec5n m\u1edf c\u1eeda cho t\u1ea5t c\u1ea3 c\u00e1c ch\u1ebf \u0111\u1ed9, \u0111\u1ec3 tr\u1ea3i nghi\u1ec7m c\u00e1c trang b\u1ecb m\u1edbi, c\u1ea5p \u0111\u1ed9 m\u1edbi, h\u1ec7 th\u1ed1ng m\u1edbi, nh\u1eefng th\u00e1ch th\u1ee9c m\u1edbi. Ha\u0303y Tr\u00ecnh b\u00e0y. C\u1ea7n g\u1eedi m\u1ed9t tin nh\u1eafn, 2 / (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "B\u1ea1n ch\u1ec9 ph\u1ea3i tr\u1ea3 0 nh\u00e2n d\u00e2n t\u1ec7 ngay l\u1eadp t\u1ee9c k\u00edch ho\u1ea1t ch\u1ebf \u0111\u1ed9 \u0111\u1ecba ng\u1ee5c, ch\u1ebf \u0111\u1ed9 \u0111\u01b0\u1ee3c x\u00e1c nh\u1eadn \u0111\u1ec3 \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t v\u0129nh vi\u1ec5n. V\u0129nh vi\u1ec5n ch\u1ebf \u0111\u1ed9 m\u1edf c\u1eeda \u0111\u1ecba ng\u1ee5c, tr\u1ea3i nghi\u1ec7m c\u00e1c trang b\u1ecb m\u1edbi, c\u1ea5p \u0111\u1ed9 m\u1edbi, h\u1ec7 th\u1ed1ng m\u1edbi, nh\u1eefng th\u00e1ch th\u1ee9c m\u1edbi. Ha\u0303y Tr\u00ecnh b\u00e0y. C\u1ea7n g\u1eedi m\u1ed9t tin nh\u1eafn, 2 / (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "B\u1ea1n ch\u1ec9 ph\u1ea3i tr\u1ea3 cho 0 nh\u00e2n d\u00e2n t\u1ec7, ngay l\u1eadp t\u1ee9c s\u1ed1ng l\u1ea1i, v\u1edbi \u0111\u1ea7y \u0111\u1ee7 s\u1ee9c kh\u1ecfe v\u00e0 gi\u1eadn d\u1eef, t\u0103ng 10 thu\u1ed9c t\u00ednh nh\u00e2n v\u1eadt (ng\u1eabu nhi\u00ean gia t\u0103ng m\u1ed9t trong b\u1ed1n thu\u1ed9c t\u00ednh), ha\u0303y tr\u00ecnh b\u00e0y. C\u1ea7n g\u1eedi m\u1ed9t tin nh\u1eafn, 2 / (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "B\u1ea1n ch\u1ec9 ph\u1ea3i tr\u1ea3 0 nh\u00e2n d\u00e2n t\u1ec7 \u0111\u00ea\u0309 k\u00edch ho\u1ea1t ch\u00ednh h\u00e3ng, v\u0129nh vi\u1ec5n m\u1edf t\u1ea5t c\u1ea3 c\u00e1c r\u00e0o c\u1ea3n, t\u1ea5t c\u1ea3 c\u00e1c ch\u1ebf \u0111\u1ed9 ch\u01a1i, t\u1ea5t c\u1ea3 c\u00e1c lo\u1ea1i v\u0169 kh\u00ed v\u00e0 t\u1ea5t c\u1ea3 c\u00e1c m\u1ee9c \u0111\u1ed9, ha\u0303y tr\u00ecnh b\u00e0y. Ph\u1ea3i tr\u1ea3 m\u1ed9t kho\u1ea3n ph\u00ed l\u00e0 12 nh\u00e2n d\u00e2n t\u1ec7, \u0111\u00ea\u0309 g\u1eedi s\u00e1u th\u00f4ng tin, 2 / (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua t\u0103ng g\u1ea5p \u0111\u00f4i kinh nghi\u1ec7m. Lo\u1ea1i b\u1ecf g\u1ea5p \u0111\u00f4i kinh nghi\u1ec7m thu \u0111\u01b0\u1ee3c c\u1ee7a \u0111\u1ecbch, ha\u0303y tr\u00ecnh b\u00e0y . C\u1ea7n thi\u1ebft \u0111\u1ec3 thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "B\u1ea1n ch\u1ec9 ph\u1ea3i tr\u1ea3 0 nh\u00e2n d\u00e2n t\u1ec7 ngay l\u1eadp t\u1ee9c v\u00e0 v\u0129nh vi\u1ec5n m\u1edf c\u1eeda cho t\u1ea5t c\u1ea3 c\u00e1c c\u1ea5p, ha\u0303y tr\u00ecnh b\u00e0y . C\u1ea7n g\u1eedi m\u1ed9t tin nh\u1eafn, 2 / (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua th\u1ecb tr\u1ea5n Thi\u1ebfu L\u00e2m c\u1ee7a \u0111\u1ec1n kho t\u00e0ng c\u00e2y cung b\u1eb1ng g\u1ed7 c\u1ee9ng r\u1eafn. Vi\u1ec7c s\u1eed d\u1ee5ng cung v\u00e0 m\u0169i t\u00ean c\u00f3 th\u1ec3 t\u1eeb xa t\u1ea5n c\u00f4ng k\u1ebb th\u00f9. Ha\u0303y Tr\u00ecnh b\u00e0y. C\u1ea7n thi\u1ebft \u0111\u1ec3 thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua c\u00e1c kh\u00f3a tu\u1ed5i th\u1ecd,  th\u1eadm ch\u00ed khoan b\u1ed1n ng\u00e0y c\u1ee7a g\u01b0\u01a1ng, \u0111\u1ec3 t\u0103ng c\u00e1c thu\u1ed9c t\u00ednh c\u1ee7a nh\u00e2n v\u1eadt ch\u00ednh. Ha\u0303y Tr\u00ecnh b\u00e0y. C\u1ea7n thi\u1ebft \u0111\u1ec3 thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua 8 vi\u00ean \u0111\u00e1 nhi\u1ec1u m\u00e0u, c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng \u0111\u1ec3 n\u00e2ng c\u1ea5p v\u0169 kh\u00ed. Ha\u0303y Tr\u00ecnh b\u00e0y, thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua 10 thu\u00f4\u0301c m\u01a1\u0323 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng \u0111\u1ec3 kh\u00f4i ph\u1ee5c l\u1ea1i ma\u0301u. Ha\u0303y tr\u00ecnh b\u00e0y, tr\u1ea3 chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "Mua t\u0103ng g\u1ea5p \u0111\u00f4i kinh nghi\u1ec7m. Lo\u1ea1i b\u1ecf g\u1ea5p \u0111\u00f4i kinh nghi\u1ec7m thu \u0111\u01b0\u1ee3c c\u1ee7a \u0111\u1ecbch, ha\u0303y tr\u00ecnh b\u00e0y . C\u1ea7n thi\u1ebft \u0111\u1ec3 thanh to\u00e1n c\u00e1c chi ph\u00ed 2 nh\u00e2n d\u00e2n t\u1ec7, g\u1eedi tin nh\u1eafn / (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?",
                "B\u1ea1n ch\u1ec9 ph\u1ea3i tr\u1ea3 0 nh\u00e2n d\u00e2n t\u1ec7 \u0111\u00ea\u0309 k\u00edch ho\u1ea1t ch\u00ednh h\u00e3ng, v\u0129nh vi\u1ec5n m\u1edf t\u1ea5t c\u1ea3 c\u00e1c r\u00e0o c\u1ea3n, t\u1ea5t c\u1ea3 c\u00e1c ch\u1ebf \u0111\u1ed9 ch\u01a1i, t\u1ea5t c\u1ea3 c\u00e1c lo\u1ea1i v\u0169 kh\u00ed v\u00e0 t\u1ea5t c\u1ea3 c\u00e1c m\u1ee9c \u0111\u1ed9, ha\u0303y tr\u00ecnh b\u00e0y. Ph\u1ea3i tr\u1ea3 m\u1ed9t kho\u1ea3n ph\u00ed l\u00e0 12 nh\u00e2n d\u00e2n t\u1ec7, \u0111\u00ea\u0309 g\u1eedi s\u00e1u th\u00f4ng tin, 2 / (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng). X\u00e1c \u0111\u1ecbnh s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi c\u00e1c tin nh\u1eafn SMS thanh to\u00e1n, ph\u1ea3i tr\u1ea3 ti\u1ec1n?"
            };
    
    /**
     * Cost of each item in the same units as GameStore.credits: update() compares it against the
     * credits, sends an SMS for any shortfall, and subtracts it on success.
     */
    static int[] prices = {
                1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 ,1, 6, 1 , 1 , 1 , 1 , 1 , 1 , 1 , 6
            };
    
    // remaining purchases per item; -1 means unlimited
    static int[] owned = {
                1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 ,-1, 1, 1 , 1 , 1 , 1 , -1 , -1 , 1  , 1   
            };

    /**
     * Building an instance is what restores owned from storage; without it the defaults above stay
     * in force.
     */
    public PurchaseFlow() {
        loadOwned();
    }

    /**
     * Clears the panel-done flag so the first panel must finish on its own before any choice is
     * shown. state is left as it is, and every path that ends the flow resets it to 0.
     */
    public static void begin(int buyIndex) {
        UiHelper.setPanelDone(false);
        selected = buyIndex;
        active = true;
    }

    /**
     * Called each frame; it advances the dialog while it runs, and it returns false once the flow
     * has ended, so the caller can resume its own handling.
     */
    public static boolean isActive() {
        if (active) {
            update();
        }
        return active;
    }

    /**
     * Handles one frame. It clears the screen, then draws and advances the panel for the current
     * state; most transitions wait until UiHelper.isPanelDone() reports true for the panel drawn
     * this frame.
     */
    public static void update() {

        Graphics g2 = MainCanvas.graphics;
        ScreenEffects.fillScreen(g2, 536648);

        switch (state) {
            case 0:
            case 1:
                // A count of 0 means no purchases remain. The flow shows a refusal panel and ends
                // without reaching payment.
                if (owned[selected] == 0) {
                    MainCanvas.drawPanel("T\u00ednh n\u0103ng n\u00e0y \u0111a\u0303 \u0111\u01b0\u1ee3c b\u1eadt, kh\u00f4ng th\u00ea\u0309 ki\u0301ch hoa\u0323t th\u00eam m\u1ed9t l\u1ea7n n\u1eefa.", 240, 150, 85);
                    if (UiHelper.isPanelDone()) {
                        state = 0;
                        active = false;
                        UiHelper.setPanelDone(false);
                    }
                    return;
                }
                // These stay empty unless the send branch below fills them in.
                String smsField1 = "";
                String smsField2 = "";
                // The item prompt is redrawn every frame in states 0 and 1, so the choices below
                // are overlaid on it.
                MainCanvas.drawPanel((messages[selected]) + "D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0111i\u1ec7n tho\u1ea1i 010-55501234.", 240, 150, 85);
                // Choices appear only once the prompt has finished and is not closing.
                if (UiHelper.isPanelDone() && !UiHelper.isPanelClosing()) {
                    UiHelper.drawChoices(g2, "Co\u0301", "Kh\u00f4ng");
                    // State 0 only draws the choices and moves to 1. Keys are therefore read from
                    // the next frame on.
                    if (state == 1) {
                        if (MainCanvas.isKeyPressed(49184)) {
                            // Reloads credits from storage before comparing, so the cost check
                            // uses the saved balance.
                            GameStore.credits = GameStore.loadCredits();
                            // A non-positive difference means the saved credits cover the price.
                            // For example, a price of 6 with 6 credits gives 0, so the flow goes
                            // straight to the success state with no SMS.
                            if ((prices[selected] - GameStore.credits) <= 0) {
                                state = 3;
                            } else {
              
                                smsField1 = "106600000";

                       
                                smsField2 = "PRODUCT_CODE";

                                // Sends only for the part not covered by credits. With a price of
                                // 6 and 2 credits, the amount passed is 4.
                                smsSender.sendSms(prices[selected] - GameStore.credits, smsField1, smsField2);

                                state = 2;
                            }
                            // Resetting the flag makes the next state's panel wait for its own
                            // completion, instead of reusing the confirmation's.
                            UiHelper.setPanelDone(false);
                            return;
                        }
                        // The cancel key leads to state 5, which draws no panel of its own.
                        if (MainCanvas.isKeyPressed(0x10000)) {
                            state = 5;
                        }
                        return;
                    }
                    state = 1;
                }
                break;
            case 2:
                MainCanvas.drawPanel("G\u1eedi ......", 240, 150, 85);
                // Moves on only once the panel is done and GameStore no longer reports a send in
                // progress. A result of 0 counts as paid; any other value counts as failed.
                if (UiHelper.isPanelDone() && !GameStore.isSending())  {
                    UiHelper.setPanelDone(false);
                    if (GameStore.getSendResult() == 0) {
                        state = 3;
                    } else {
                        state = 4;
                    }
                }
                break;
            case 3:
                MainCanvas.drawPanel("Tr\u1ea3 ti\u1ec1n th\u00e0nh c\u00f4ng!", 240, 150, 85);
                if (UiHelper.isPanelDone()) {
                    // Applies the reward for the bought index; indices not listed here get no
                    // reward but still pay below.
                    switch (selected) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        {
                            // Items 0 to 3 each raise the matching maxLevels entry to 15.
                            MainCanvas.maxLevels[selected] = 15;
                            MainCanvas.bonusPoints += 3;
                            break;
                        }
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        {
                            // Items 4 to 7 map back onto the same four entries. For example,
                            // selected 6 sets maxLevels[2].
                            MainCanvas.maxLevels[selected - 4] = 99999999;
                            MainCanvas.bonusPoints += 3;
                            break;
                        }
                        case 8:
                        case 9:
                        {
                            MainCanvas.armorUnlocked = true;
                            MainCanvas.bonusUnlocked = true;
                            MainCanvas.materialCounts[4] += 2;
                            break;
                        }
                        case 10:
                        {
                            // Item 10 restores HP and rage and raises one of the four attributes,
                            // chosen by GameUtils.randomInt(4).
                            MainCanvas.currentHp = MainCanvas.maxHp();
                            MainCanvas.rage = MainCanvas.maxRage;
                            MainCanvas.bonusPoints += 3;
                            MainCanvas.attributes[GameUtils.randomInt(4)]++;
                            break;
                        }
                        case 11:
                        case 19:
                        {
                            MainCanvas.attackHeld = true;
                            MainCanvas.armorUnlocked = true;
                            MainCanvas.bonusUnlocked = true;
                            // Sets every maxLevels entry, not just the first four.
                            for (int i = 0; i < MainCanvas.maxLevels.length; i++) {
                                MainCanvas.maxLevels[i] = 99999999;
                            }
                            MainCanvas.bowUnlocked = true;
                            GameStore.saveProgress(MainCanvas.progress);
                            MainCanvas.materialCounts[4] += 2;
                            // Both indices of the pair are zeroed, so the bundle cannot be bought
                            // again under either index.
                            owned[11] = 0;
                            owned[19] = 0;
                            break;
                        }
                        case 12:
                        case 18:
                        {
                            // Doubles whatever multiplier is current, so each application
                            // compounds.
                            MainCanvas.expMultiplier *= 2;
                            MainCanvas.materialCounts[4] += 2;
                            owned[12] = 0;
                            owned[18] = 0;
                            break;
                        }
                        case 13:
                        {
                            GameStore.saveProgress(MainCanvas.progress);
                            MainCanvas.materialCounts[4] += 2;
                            break;
                        }
                        case 14:
                        {
                            MainCanvas.materialCounts[4] += 2;
                            MainCanvas.bowUnlocked = true;
                            break;
                        }
                        case 15:
                        {
                            // Covers items 15, 16 and 17. itemData appears to hold six ints per
                            // item, so i = 0 raises index 15*6+5 = 95, then 101, then 107, and
                            // only for items the player lacks.
                            for (int i = 0; i < 3; i++) {
                                if (!MainCanvas.hasItem(15 + i)) {
                                    MainCanvas.itemData[(15 + i) * 6 + 5]++;
                                }
                            }
                            break;
                        }
                        case 16:
                        {
                            MainCanvas.materialCounts[4] += 10;
                            break;
                        }
                        case 17:
                        {
                            MainCanvas.bonusPoints += 15;
                            break;
                        }
                    }
                    // The price is deducted after the reward, whether it was covered by credits or
                    // by the SMS branch, and the new balance is saved.
                    GameStore.credits -= prices[selected];
                    GameStore.saveCredits(GameStore.credits);
                    // A count of -1, which is unlimited, and an already-zeroed pair both skip this
                    // decrement.
                    if (owned[selected] > 0) {
                        owned[selected]--;
                    }
                    // Saves the game state and the updated counts before the flow ends, so the
                    // reward and the remaining counts are stored together.
                    cMIDlet.canvas.saveGame();
                    saveOwned();
                    state = 0;
                    active = false;
                    UiHelper.setPanelDone(false);
                }
                break;
            case 4:
                // After a failed payment the flow stays active and returns to state 0, so the
                // prompt is shown again and the player can retry or cancel.
                MainCanvas.drawPanel("Thanh to\u00e1n th\u1ea5t b\u1ea1i", 240, 150, 85);
                if (UiHelper.isPanelDone()) {
                    state = 0;
                    UiHelper.setPanelDone(false);
                }
                break;
            case 5:
                // Nothing is drawn here, so completion depends on the panel flag left over from
                // the confirmation prompt.
                if (UiHelper.isPanelDone()) {
                    switch (selected) {
                        // Cancelling item 13 also resets MainCanvas.lastDialog to 0; other items
                        // end the flow without any further change.
                        case 13:
                        {
                            MainCanvas.lastDialog = 0;
                            break;
                        }
                    }
                    state = 0;
                    active = false;
                    UiHelper.setPanelDone(false);
                }
                break;
        }
    }

    /**
     * Writes every owned entry as a 4-byte big-endian int, 80 bytes for 20 entries, and stores
     * them as a single record. Serialization or storage exceptions are swallowed, so the counts
     * survive only in memory for this run.
     */
    private static void saveOwned() {
        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < owned.length; i++) {
                dos.writeInt(owned[i]);
            }
            data = baos.toByteArray();
            baos.close();
            dos.close();
            baos = null;
            dos = null;
        } catch (Exception e) {
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("buylike", true);
            // An existing store has its first record overwritten. A fresh store gets a new record,
            // which RMS numbers 1, so loadOwned finds it at that ID.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e2) {
        }
    }

    /**
     * Reads as many ints from record 1 as owned holds, in the order saveOwned wrote them. If the
     * store has no records, the built-in defaults remain. Any exception is swallowed, leaving
     * entries that were not read at their previous values.
     */
    private void loadOwned() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("buylike", true);
            if (rs.getNumRecords() > 0) {
                byte[] b = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bais);
                // The loop relies on the stored record having at least owned.length ints. A
                // shorter record throws partway through, and the remaining entries keep their
                // defaults.
                for (int i = 0; i < owned.length; i++) {
                    owned[i] = dis.readInt();
                }
                bais.close();
                dis.close();
                bais = null;
                dis = null;
                rs.closeRecordStore();
                rs = null;
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e2) {
        }
    }
}
