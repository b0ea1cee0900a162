/*
 * Maps a relation code to a Chinese family label: 1 and 2 for the parents, 3 and 4 for the
 * paternal grandparents, 5 and 6 for the maternal grandparents.
 */
package com.ralvodor.sharelibrary.toast;

public class RelationUtil
{

    public static String getRelationName(final int relation)
    {
        // Any other code, including 0 and negatives, yields an empty string.
        String relationName = "";

        switch (relation)
        {
            case 1:
                relationName = "爸爸";
                break;
            case 2:
                relationName = "妈妈";
                break;
            case 3:
                relationName = "爷爷";
                break;
            case 4:
                relationName = "奶奶";
                break;
            case 5:
                relationName = "外公";
                break;
            case 6:
                relationName = "外婆";
                break;
        }

        return relationName;
    }

}
