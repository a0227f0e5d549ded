/*
 * Draws the given lines in 40-point sans serif on a white image 900 pixels wide and writes it as
 * PNG or JPEG according to the file's extension.
 */
package com.lorreza.ocr;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Pictures with known text for the recognition tests: black Latin text on white, one line each.
 */
public final class TestPictures {

    public static File write(File file, String... lines) throws IOException {
        // Height is 90 plus 70 per line: one line gives 900 by 160, two lines give 900 by 230.
        BufferedImage image = new BufferedImage(900, 90 + 70 * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 40, 80 + 70 * i);
        }
        g.dispose();
        // Creates missing parent folders first; the boolean result is not checked.
        file.getParentFile().mkdirs();
        String name = file.getName().toLowerCase();
        // Any name not ending in .png, ignoring case, is written as JPEG.
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        return file;
    }
}
