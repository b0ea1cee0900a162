package com.ralvodor.homepage.conversation.item;

/**组群item
 */
public class ConversationGroupItem extends ConversationItem {
}
