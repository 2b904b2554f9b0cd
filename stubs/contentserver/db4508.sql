-- The child event 4508 (the "Partner event" of dispatch action 12): its content database, db4508.sqlite in its skin
-- bundle Skins/4508_android_*.zip. The build makes it from the sample event's database (src/main/sql/db4507.sql)
-- with these changes: the child's name and id, and its own main menu.
UPDATE Settings SET Value = 'Partner Event' WHERE Name = 'EventName';
UPDATE Settings SET Value = '4508' WHERE Name = 'ClientEventID';
DELETE FROM MenuItems;
DELETE FROM Featured;
INSERT INTO MenuItems VALUES (1, 0, 0, 'Home', 'menu_home.png', 'content://com.obvavia.cventconnect/11?json={}', 11, 1, 1);
INSERT INTO MenuItems VALUES (2, 0, 0, 'Website', 'menu_website.png', 'content://com.obvavia.cventconnect/27?json={"url":"http://127.0.0.1:8765/Html/about.html"}', 27, 1, 2);
INSERT INTO MenuItems VALUES (3, 0, 0, 'Call us', 'menu_call.png', 'content://com.obvavia.cventconnect/6?json={"phonenum":"555-0200"}', 6, 1, 3);
