/*
 * Menu keeps one selected index, which update moves with the keys each frame and paint draws in
 * yellow. Picking either play item copies the saved level into BallGame's statics and hands over
 * to screen 6 through Engine.showMessage, while the exit item stops the frame loop.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Screen 2: start the saved level, loop mode, or exit. Up and down choose, FIRE or 5 picks.
 */
public final class Menu implements Updatable {
	public final String[] items = {"开始游戏", "循环模式", "退出游戏"};
	public int selected = 0;

	public final void update() {
		// 2 or UP
		if (Engine.isPressed(4100)) {
			// Adding length - 1 before the modulo steps back without going negative: from 0 it
			// gives (0 + 2) % 3 = 2, the last item.
			this.selected = (this.selected + this.items.length - 1) % this.items.length;
		}
		// 8 or DOWN
		if (Engine.isPressed(8448)) {
			this.selected = (this.selected + 1) % this.items.length;
		}
		// 262176 is bit 18 (FIRE) plus bit 5 (the 5 key).
		if (!Engine.isPressed(262176)) {
			return;
		}
		if (this.selected == 2) {
			// With running cleared, the loop in GameMIDlet.run ends and calls notifyDestroyed.
			GameMIDlet.running = false;
			return;
		}
		BallGame.level = SaveData.currentLevel;
		BallGame.loopLevels = this.selected == 1;
		BallGame.score = 0;
		Engine.showMessage(6, new StringBuffer("载入第").append(BallGame.level + 1).append("关,请等待！").toString());
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
		int y = Engine.screenHeight / 3;
		for (int i = 0; i < this.items.length; i++) {
			TextRenderer.drawString(g, this.items[i], Engine.screenWidth / 2, y, i == this.selected ? -256 : -1, -16777216, Graphics.TOP | Graphics.HCENTER);
			y += TextRenderer.lineHeight + 8;
		}
		if (SaveData.lastResult == 1) {
			TextRenderer.drawString(g, new StringBuffer("新记录! 第").append(SaveData.lastLevel + 1).append("关 ").append(SaveData.levelScores[SaveData.lastLevel]).toString(), Engine.screenWidth / 2, y + 8, -16711936, -16777216, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
