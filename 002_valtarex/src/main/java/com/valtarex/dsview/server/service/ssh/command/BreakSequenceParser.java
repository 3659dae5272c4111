/*
 * Turns a break sequence written in caret-and-backslash notation into bytes and writes each one to
 * the destination as soon as it is decoded. Plain characters become their UTF-8 bytes, '^'
 * prefixes a control character, and '\' prefixes an escape, an octal byte, a pause or a telnet
 * break. Each helper receives the index of its lead character and returns the index of the last
 * character it consumed, so the main loop's increment lands on the next unread one. Output already
 * written stays written if a later part of the sequence fails.
 */
package com.valtarex.dsview.server.service.ssh.command;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class BreakSequenceParser
{
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    @SuppressWarnings("fallthrough")
    public void parse(CharSequence breakSequence, OutputStream destination, long delay)
                throws BreakSequenceParseException, IOException
    {
        for (int charIndex = 0; charIndex < breakSequence.length(); ++charIndex)
        {
            Character charElement = breakSequence.charAt(charIndex);
            switch (charElement)
            {
                case '^':
                    charIndex = parseControlSequence(breakSequence, destination, charIndex);
                    break;
                case '\\':
                    charIndex = parseEscapedSequence(breakSequence, destination, charIndex, delay);
                    break;
                default:
                    destination.write(getCharAsBytes(charElement));
            }
        }
    }

    private byte[] getCharAsBytes(Character charElement)
    {
        // Each char is encoded on its own, so a non-ASCII character yields several bytes; e.g. 'é'
        // gives two.
        ByteBuffer encoded = UTF8_CHARSET.encode(CharBuffer.wrap(new char[]{charElement}));
        byte[] bytes = new byte[encoded.remaining()];
        encoded.get(bytes);
        return bytes;
    }

    private int parseControlSequence(CharSequence breakSequence,
            OutputStream outputStream,
            int charIndex) throws IOException, BreakSequenceParseException
    {
        // A trailing '^' has no character to modify, so the whole sequence is rejected.
        if (charIndex + 1 >= breakSequence.length())
        {
            throw new BreakSequenceParseException("Unable to parse the given break sequence.");
        }
        charIndex++;
        Character charElement = breakSequence.charAt(charIndex);
        switch (charElement)
        {
            case '?':
                outputStream.write(getCharAsBytes(Character.valueOf((char) 127))); // 127 is the delete character
                break;
            default:
                // Keeps the low five bits of the first UTF-8 byte. E.g. '^C' gives 0x43 & 0x1F =
                // 0x03, '^c' gives 0x63 & 0x1F = 0x03, and '^[' gives 0x1B.
                outputStream.write(getCharAsBytes(charElement)[0] & 037);
        }
        return charIndex;
    }

    @SuppressWarnings("fallthrough")
    private int parseEscapedSequence(CharSequence breakSequence,
            OutputStream outputStream,
            int charIndex,
            long delay) throws IOException, BreakSequenceParseException
    {
        if (charIndex + 1 >= breakSequence.length())
        {
            throw new BreakSequenceParseException("Unable to parse the given break sequence.");
        }
        charIndex++;
        Character charElement = breakSequence.charAt(charIndex);
        switch (charElement)
        {
            case '\\'://backslash
                outputStream.write(getCharAsBytes(Character.valueOf('\\')));
                break;
            case '^':
                outputStream.write(getCharAsBytes(Character.valueOf('^')));
                break;
            case 'a'://alarm
                outputStream.write(getCharAsBytes(Character.valueOf((char)7)));
                break;
            case 'b'://backspace
                outputStream.write(getCharAsBytes(Character.valueOf((char)8)));
                break;
            case 'd':
                try
                {
                    // '\d' writes nothing and pauses for delay milliseconds; an interrupt surfaces
                    // as an unchecked RuntimeException, not as a parse or I/O error.
                    Thread.sleep(delay);
                }
                catch(InterruptedException e)
                {
                    throw new RuntimeException(e);
                }
                break;
            case 'f'://form feed
                outputStream.write(getCharAsBytes(Character.valueOf((char)12)));
                break;
            case 'n'://newline
                outputStream.write(getCharAsBytes(Character.valueOf((char)10)));
                break;
            case 'r'://return
                outputStream.write(getCharAsBytes(Character.valueOf((char)13)));
                break;
            case 't'://tab
                outputStream.write(getCharAsBytes(Character.valueOf((char)9)));
                break;
            case 'v'://vertical tab
                outputStream.write(getCharAsBytes(Character.valueOf((char)11)));
                break;
            case 'z':
                // Writes the telnet break command as two single raw bytes.
                outputStream.write(0xFF);
                outputStream.write(0xF3);
                break;
            default:
                // Any Unicode digit goes to parseOctal; a leading 8 or 9 fails its octal test,
                // leaves the buffer empty and makes parseInt throw NumberFormatException.
                if(Character.isDigit(charElement))
                {
                    charIndex = parseOctal(breakSequence, outputStream, charIndex);
                }
                else
                {
                    // Any other escaped character is written as itself; e.g. '\x' writes 'x'.
                    outputStream.write(getCharAsBytes(charElement));
                }
        }
        return charIndex;
    }

    private int parseOctal(CharSequence breakSequence, OutputStream outputStream,
            int charIndex)
            throws NumberFormatException, IOException
    {
        StringBuffer octalBuffer = new StringBuffer(3);
        // Reads at most three digits, and never past the end of the sequence.
        int maxIndex = Math.min(breakSequence.length(), charIndex + 3);
        for (int offsetIndex = charIndex;
             offsetIndex < maxIndex &&
             Character.isDigit(breakSequence.charAt(offsetIndex)) &&
             Character.getNumericValue(breakSequence.charAt(offsetIndex)) < 8;
             offsetIndex++)
        {
            octalBuffer.append(Character.getNumericValue(breakSequence.charAt(offsetIndex)));
            // Stops before a digit that would push the value past one byte. E.g. '\400' takes 040
            // = 32, a space, and leaves the last '0' to be written as a plain character.
            if (Integer.parseInt(octalBuffer.toString(), 8) > 255)
            {
                octalBuffer.setLength(octalBuffer.length() - 1);
                break;
            }
            charIndex++;
        }
        outputStream.write(Integer.parseInt(octalBuffer.toString(), 8));
        // charIndex has moved past every accepted digit, so minus one is the last digit's index;
        // e.g. '\101' writes 65 and returns the index of its final '1'.
        return charIndex - 1;
    }
}
