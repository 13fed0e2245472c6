// Stand-in server: subjects and the synchronous course books.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

class BookApis {

    static void register() {
        Apis.route("api/subject/my_list", request -> request.member() == null ? Apis.sessionLost()
                : Apis.ok().put("content", request.store.list("subjects")));
        Apis.route("api/books/booklist", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONArray books = Apis.where(request.store.list("books"), "subject", request.get("subject"));
            return Apis.ok().put("total", books.length()).put("content", Apis.page(books, request.get("pn"), request.get("num")));
        });
        Apis.route("api/books/bookscover", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONObject book = Apis.find(request.store.list("books"), "info_id", request.get("info_id"));
            if (book == null) {
                return Apis.fail("errorTopic", "图书不存在");
            }
            return Apis.ok().put("content", new JSONObject().put("title", book.getString("title"))
                    .put("pageurl", "http://www.books-service.example/book/" + book.getString("info_id") + "?pn="));
        });
    }
}
