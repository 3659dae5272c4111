/*
 * Builds a fixed set of AuditEvent objects, each from four int values, inside a static initializer
 * that the JVM runs once, when the class is first initialized. The new objects are not stored in
 * any field or variable here, so the block has an effect only through what the AuditEvent
 * constructor itself does with them. The empty init() lets callers force that initialization: the
 * first call to a static method of the class triggers the static block, and later calls do nothing
 * more. The private constructor keeps the class from being instantiated.
 */
package com.valtarex.dsview.server.service.audit;

/**
 * Class to initialize IPMI Audit Event Types.
 */
public class IpmiAuditEventInitialization
{
    /**
     * The block runs at most once per loading of this class, and it finishes before init() returns
     * for the first time. The calls run top to bottom, so reordering lines changes the order in
     * which the AuditEvent constructors execute. If any constructor throws, class initialization
     * fails with ExceptionInInitializerError. Later attempts to use the class, including calls to
     * init(), then throw NoClassDefFoundError instead of running the block again.
     */
    static
    {
        // Every call in the block passes 2 and 11 as its first two values; only the last two vary.
        // Entries are grouped by the third value, and within each group the fourth value counts up
        // from 0 in steps of 1, so a group of n entries ends at n - 1. Here third value 0 holds
        // eight entries, with fourth values 0 through 7.
        new AuditEvent(2, 11, 0, 0);
        new AuditEvent(2, 11, 0, 1);
        new AuditEvent(2, 11, 0, 2);
        new AuditEvent(2, 11, 0, 3);
        new AuditEvent(2, 11, 0, 4);
        new AuditEvent(2, 11, 0, 5);
        new AuditEvent(2, 11, 0, 6);
        new AuditEvent(2, 11, 0, 7);
        // A group can hold a single entry whose fourth value is 0, as here for third value 1 and
        // below for 4, 5, 7 and others. Adding an entry to such a group would continue with fourth
        // value 1.
        new AuditEvent(2, 11, 1, 0);
        new AuditEvent(2, 11, 2, 0);
        new AuditEvent(2, 11, 2, 1);
        new AuditEvent(2, 11, 2, 2);
        new AuditEvent(2, 11, 2, 3);
        new AuditEvent(2, 11, 2, 4);
        new AuditEvent(2, 11, 2, 5);
        new AuditEvent(2, 11, 2, 6);
        new AuditEvent(2, 11, 2, 7);
        // Third value 3 holds eleven entries, with fourth values 0 through 10, ending at the call
        // with 3 and 10.
        new AuditEvent(2, 11, 3, 0);
        new AuditEvent(2, 11, 3, 1);
        new AuditEvent(2, 11, 3, 2);
        new AuditEvent(2, 11, 3, 3);
        new AuditEvent(2, 11, 3, 4);
        new AuditEvent(2, 11, 3, 5);
        new AuditEvent(2, 11, 3, 6);
        new AuditEvent(2, 11, 3, 7);
        new AuditEvent(2, 11, 3, 8);
        new AuditEvent(2, 11, 3, 9);
        new AuditEvent(2, 11, 3, 10);
        new AuditEvent(2, 11, 4, 0);
        new AuditEvent(2, 11, 5, 0);
        new AuditEvent(2, 11, 6, 0);
        new AuditEvent(2, 11, 6, 1);
        new AuditEvent(2, 11, 6, 2);
        new AuditEvent(2, 11, 6, 3);
        new AuditEvent(2, 11, 6, 4);
        new AuditEvent(2, 11, 6, 5);
        new AuditEvent(2, 11, 6, 6);
        new AuditEvent(2, 11, 7, 0);
        new AuditEvent(2, 11, 8, 0);
        new AuditEvent(2, 11, 8, 1);
        new AuditEvent(2, 11, 8, 2);
        // Third value 9 holds fourteen entries, 0 through 13, the same span as the groups for 31
        // and 43 further down.
        new AuditEvent(2, 11, 9, 0);
        new AuditEvent(2, 11, 9, 1);
        new AuditEvent(2, 11, 9, 2);
        new AuditEvent(2, 11, 9, 3);
        new AuditEvent(2, 11, 9, 4);
        new AuditEvent(2, 11, 9, 5);
        new AuditEvent(2, 11, 9, 6);
        new AuditEvent(2, 11, 9, 7);
        new AuditEvent(2, 11, 9, 8);
        new AuditEvent(2, 11, 9, 9);
        new AuditEvent(2, 11, 9, 10);
        new AuditEvent(2, 11, 9, 11);
        new AuditEvent(2, 11, 9, 12);
        new AuditEvent(2, 11, 9, 13);
        new AuditEvent(2, 11, 10, 0);
        new AuditEvent(2, 11, 11, 0);
        new AuditEvent(2, 11, 11, 1);
        new AuditEvent(2, 11, 11, 2);
        new AuditEvent(2, 11, 11, 3);
        new AuditEvent(2, 11, 11, 4);
        new AuditEvent(2, 11, 11, 5);
        new AuditEvent(2, 11, 11, 6);
        new AuditEvent(2, 11, 11, 7);
        new AuditEvent(2, 11, 11, 8);
        new AuditEvent(2, 11, 12, 0);
        new AuditEvent(2, 11, 12, 1);
        new AuditEvent(2, 11, 12, 2);
        new AuditEvent(2, 11, 12, 3);
        new AuditEvent(2, 11, 12, 4);
        new AuditEvent(2, 11, 12, 5);
        new AuditEvent(2, 11, 13, 0);
        new AuditEvent(2, 11, 13, 1);
        new AuditEvent(2, 11, 13, 2);
        // Third value 14 has four entries, 0 through 3, between the three-entry group for 13 and
        // the single entry for 15.
        new AuditEvent(2, 11, 14, 0);
        new AuditEvent(2, 11, 14, 1);
        new AuditEvent(2, 11, 14, 2);
        new AuditEvent(2, 11, 14, 3);
        new AuditEvent(2, 11, 15, 0);
        new AuditEvent(2, 11, 16, 0);
        new AuditEvent(2, 11, 16, 1);
        new AuditEvent(2, 11, 16, 2);
        new AuditEvent(2, 11, 16, 3);
        new AuditEvent(2, 11, 16, 4);
        new AuditEvent(2, 11, 16, 5);
        new AuditEvent(2, 11, 17, 0);
        new AuditEvent(2, 11, 18, 0);
        new AuditEvent(2, 11, 19, 0);
        new AuditEvent(2, 11, 19, 1);
        new AuditEvent(2, 11, 19, 2);
        new AuditEvent(2, 11, 19, 3);
        new AuditEvent(2, 11, 19, 4);
        new AuditEvent(2, 11, 19, 5);
        new AuditEvent(2, 11, 19, 6);
        new AuditEvent(2, 11, 19, 7);
        new AuditEvent(2, 11, 20, 0);
        new AuditEvent(2, 11, 20, 1);
        new AuditEvent(2, 11, 20, 2);
        new AuditEvent(2, 11, 20, 3);
        new AuditEvent(2, 11, 20, 4);
        new AuditEvent(2, 11, 20, 5);
        new AuditEvent(2, 11, 21, 0);
        new AuditEvent(2, 11, 21, 1);
        new AuditEvent(2, 11, 21, 2);
        new AuditEvent(2, 11, 21, 3);
        new AuditEvent(2, 11, 21, 4);
        new AuditEvent(2, 11, 22, 0);
        new AuditEvent(2, 11, 22, 1);
        new AuditEvent(2, 11, 22, 2);
        new AuditEvent(2, 11, 22, 3);
        // Groups 23 and 24 each hold nine entries, 0 through 8; group 25 after them has ten, 0
        // through 9, and group 26 has eleven, 0 through 10.
        new AuditEvent(2, 11, 23, 0);
        new AuditEvent(2, 11, 23, 1);
        new AuditEvent(2, 11, 23, 2);
        new AuditEvent(2, 11, 23, 3);
        new AuditEvent(2, 11, 23, 4);
        new AuditEvent(2, 11, 23, 5);
        new AuditEvent(2, 11, 23, 6);
        new AuditEvent(2, 11, 23, 7);
        new AuditEvent(2, 11, 23, 8);
        new AuditEvent(2, 11, 24, 0);
        new AuditEvent(2, 11, 24, 1);
        new AuditEvent(2, 11, 24, 2);
        new AuditEvent(2, 11, 24, 3);
        new AuditEvent(2, 11, 24, 4);
        new AuditEvent(2, 11, 24, 5);
        new AuditEvent(2, 11, 24, 6);
        new AuditEvent(2, 11, 24, 7);
        new AuditEvent(2, 11, 24, 8);
        new AuditEvent(2, 11, 25, 0);
        new AuditEvent(2, 11, 25, 1);
        new AuditEvent(2, 11, 25, 2);
        new AuditEvent(2, 11, 25, 3);
        new AuditEvent(2, 11, 25, 4);
        new AuditEvent(2, 11, 25, 5);
        new AuditEvent(2, 11, 25, 6);
        new AuditEvent(2, 11, 25, 7);
        new AuditEvent(2, 11, 25, 8);
        new AuditEvent(2, 11, 25, 9);
        new AuditEvent(2, 11, 26, 0);
        new AuditEvent(2, 11, 26, 1);
        new AuditEvent(2, 11, 26, 2);
        new AuditEvent(2, 11, 26, 3);
        new AuditEvent(2, 11, 26, 4);
        new AuditEvent(2, 11, 26, 5);
        new AuditEvent(2, 11, 26, 6);
        new AuditEvent(2, 11, 26, 7);
        new AuditEvent(2, 11, 26, 8);
        new AuditEvent(2, 11, 26, 9);
        new AuditEvent(2, 11, 26, 10);
        new AuditEvent(2, 11, 27, 0);
        // Third value 28 holds twelve entries, 0 through 11. It is followed by group 29 with two
        // entries and group 30 with one.
        new AuditEvent(2, 11, 28, 0);
        new AuditEvent(2, 11, 28, 1);
        new AuditEvent(2, 11, 28, 2);
        new AuditEvent(2, 11, 28, 3);
        new AuditEvent(2, 11, 28, 4);
        new AuditEvent(2, 11, 28, 5);
        new AuditEvent(2, 11, 28, 6);
        new AuditEvent(2, 11, 28, 7);
        new AuditEvent(2, 11, 28, 8);
        new AuditEvent(2, 11, 28, 9);
        new AuditEvent(2, 11, 28, 10);
        new AuditEvent(2, 11, 28, 11);
        new AuditEvent(2, 11, 29, 0);
        new AuditEvent(2, 11, 29, 1);
        new AuditEvent(2, 11, 30, 0);
        new AuditEvent(2, 11, 31, 0);
        new AuditEvent(2, 11, 31, 1);
        new AuditEvent(2, 11, 31, 2);
        new AuditEvent(2, 11, 31, 3);
        new AuditEvent(2, 11, 31, 4);
        new AuditEvent(2, 11, 31, 5);
        new AuditEvent(2, 11, 31, 6);
        new AuditEvent(2, 11, 31, 7);
        new AuditEvent(2, 11, 31, 8);
        new AuditEvent(2, 11, 31, 9);
        new AuditEvent(2, 11, 31, 10);
        new AuditEvent(2, 11, 31, 11);
        new AuditEvent(2, 11, 31, 12);
        new AuditEvent(2, 11, 31, 13);
        // Group 32 has ten entries, 0 through 9, and group 33 after it is a single entry with
        // fourth value 0.
        new AuditEvent(2, 11, 32, 0);
        new AuditEvent(2, 11, 32, 1);
        new AuditEvent(2, 11, 32, 2);
        new AuditEvent(2, 11, 32, 3);
        new AuditEvent(2, 11, 32, 4);
        new AuditEvent(2, 11, 32, 5);
        new AuditEvent(2, 11, 32, 6);
        new AuditEvent(2, 11, 32, 7);
        new AuditEvent(2, 11, 32, 8);
        new AuditEvent(2, 11, 32, 9);
        new AuditEvent(2, 11, 33, 0);
        new AuditEvent(2, 11, 34, 0);
        new AuditEvent(2, 11, 34, 1);
        new AuditEvent(2, 11, 34, 2);
        new AuditEvent(2, 11, 34, 3);
        new AuditEvent(2, 11, 34, 4);
        new AuditEvent(2, 11, 34, 5);
        new AuditEvent(2, 11, 34, 6);
        new AuditEvent(2, 11, 35, 0);
        new AuditEvent(2, 11, 36, 0);
        new AuditEvent(2, 11, 36, 1);
        new AuditEvent(2, 11, 36, 2);
        new AuditEvent(2, 11, 36, 3);
        new AuditEvent(2, 11, 36, 4);
        new AuditEvent(2, 11, 37, 0);
        new AuditEvent(2, 11, 37, 1);
        new AuditEvent(2, 11, 37, 2);
        new AuditEvent(2, 11, 37, 3);
        new AuditEvent(2, 11, 38, 0);
        new AuditEvent(2, 11, 38, 1);
        new AuditEvent(2, 11, 38, 2);
        new AuditEvent(2, 11, 38, 3);
        new AuditEvent(2, 11, 38, 4);
        new AuditEvent(2, 11, 38, 5);
        new AuditEvent(2, 11, 38, 6);
        new AuditEvent(2, 11, 38, 7);
        new AuditEvent(2, 11, 38, 8);
        new AuditEvent(2, 11, 39, 0);
        new AuditEvent(2, 11, 40, 0);
        new AuditEvent(2, 11, 40, 1);
        new AuditEvent(2, 11, 40, 2);
        new AuditEvent(2, 11, 40, 3);
        new AuditEvent(2, 11, 40, 4);
        new AuditEvent(2, 11, 40, 5);
        new AuditEvent(2, 11, 40, 6);
        new AuditEvent(2, 11, 41, 0);
        new AuditEvent(2, 11, 42, 0);
        new AuditEvent(2, 11, 43, 0);
        new AuditEvent(2, 11, 43, 1);
        new AuditEvent(2, 11, 43, 2);
        new AuditEvent(2, 11, 43, 3);
        new AuditEvent(2, 11, 43, 4);
        new AuditEvent(2, 11, 43, 5);
        new AuditEvent(2, 11, 43, 6);
        new AuditEvent(2, 11, 43, 7);
        new AuditEvent(2, 11, 43, 8);
        new AuditEvent(2, 11, 43, 9);
        new AuditEvent(2, 11, 43, 10);
        new AuditEvent(2, 11, 43, 11);
        new AuditEvent(2, 11, 43, 12);
        new AuditEvent(2, 11, 43, 13);
        new AuditEvent(2, 11, 44, 0);
        new AuditEvent(2, 11, 44, 1);
        new AuditEvent(2, 11, 44, 2);
        new AuditEvent(2, 11, 46, 0);
        new AuditEvent(2, 11, 47, 0);
        // Third value 48 is the largest group in the list, with 41 entries and fourth values 0
        // through 40 over the next 41 calls. A new entry for this group would use fourth value 41.
        new AuditEvent(2, 11, 48, 0);
        new AuditEvent(2, 11, 48, 1);
        new AuditEvent(2, 11, 48, 2);
        new AuditEvent(2, 11, 48, 3);
        new AuditEvent(2, 11, 48, 4);
        new AuditEvent(2, 11, 48, 5);
        new AuditEvent(2, 11, 48, 6);
        new AuditEvent(2, 11, 48, 7);
        new AuditEvent(2, 11, 48, 8);
        new AuditEvent(2, 11, 48, 9);
        new AuditEvent(2, 11, 48, 10);
        new AuditEvent(2, 11, 48, 11);
        new AuditEvent(2, 11, 48, 12);
        new AuditEvent(2, 11, 48, 13);
        new AuditEvent(2, 11, 48, 14);
        new AuditEvent(2, 11, 48, 15);
        new AuditEvent(2, 11, 48, 16);
        new AuditEvent(2, 11, 48, 17);
        new AuditEvent(2, 11, 48, 18);
        new AuditEvent(2, 11, 48, 19);
        new AuditEvent(2, 11, 48, 20);
        new AuditEvent(2, 11, 48, 21);
        new AuditEvent(2, 11, 48, 22);
        new AuditEvent(2, 11, 48, 23);
        new AuditEvent(2, 11, 48, 24);
        new AuditEvent(2, 11, 48, 25);
        new AuditEvent(2, 11, 48, 26);
        new AuditEvent(2, 11, 48, 27);
        new AuditEvent(2, 11, 48, 28);
        new AuditEvent(2, 11, 48, 29);
        new AuditEvent(2, 11, 48, 30);
        new AuditEvent(2, 11, 48, 31);
        new AuditEvent(2, 11, 48, 32);
        new AuditEvent(2, 11, 48, 33);
        new AuditEvent(2, 11, 48, 34);
        new AuditEvent(2, 11, 48, 35);
        new AuditEvent(2, 11, 48, 36);
        new AuditEvent(2, 11, 48, 37);
        new AuditEvent(2, 11, 48, 38);
        new AuditEvent(2, 11, 48, 39);
        new AuditEvent(2, 11, 48, 40);
        // Group 49 is a single entry, and group 50 after it has five, 0 through 4.
        new AuditEvent(2, 11, 49, 0);
        new AuditEvent(2, 11, 50, 0);
        new AuditEvent(2, 11, 50, 1);
        new AuditEvent(2, 11, 50, 2);
        new AuditEvent(2, 11, 50, 3);
        new AuditEvent(2, 11, 50, 4);
        new AuditEvent(2, 11, 51, 0);
        new AuditEvent(2, 11, 51, 1);
        new AuditEvent(2, 11, 51, 2);
        new AuditEvent(2, 11, 51, 3);
        new AuditEvent(2, 11, 51, 4);
        new AuditEvent(2, 11, 51, 5);
        new AuditEvent(2, 11, 51, 6);
        new AuditEvent(2, 11, 51, 7);
        new AuditEvent(2, 11, 51, 8);
        // The final group, third value 52, holds thirteen entries, 0 through 12. Counting every
        // group, the block makes 314 constructor calls, one per line.
        new AuditEvent(2, 11, 52, 0);
        new AuditEvent(2, 11, 52, 1);
        new AuditEvent(2, 11, 52, 2);
        new AuditEvent(2, 11, 52, 3);
        new AuditEvent(2, 11, 52, 4);
        new AuditEvent(2, 11, 52, 5);
        new AuditEvent(2, 11, 52, 6);
        new AuditEvent(2, 11, 52, 7);
        new AuditEvent(2, 11, 52, 8);
        new AuditEvent(2, 11, 52, 9);
        new AuditEvent(2, 11, 52, 10);
        new AuditEvent(2, 11, 52, 11);
        // Last call in the block. Third value 52 is the highest used anywhere, and 12 is the
        // highest fourth value within that group.
        new AuditEvent(2, 11, 52, 12);
    }

    /**
     * The constructor is private and nothing in the class calls it, so no instance of this class
     * is created here. The class is used only through its static block and init().
     */
    private IpmiAuditEventInitialization()
    {
        // does nothing
    }

    /**
     * Initialize IPMI Audit Event types.
     */
    public static void init()
    {

    }
}
